package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.InputStream;

/**
 * File hashes class representing a file hashes (pkg.hashes or pkginfo.hashes)
 *
 */
public class FileHashes implements IPackageElement {

    public static final String FILE_NAME_SOFTWARE = "pkg.hashes";
    public static final String FILE_NAME_SOFTWARE_INFORMATION = "pkginfo.hashes";

    private PackageElementEntry fileHashesFile;
    private final byte[] hashesContent;

    /**
     * Constructor of the file hashes class.
     *
     * @param fileHashesFile entry of the file hashes file in the package
     * @param inStream       inputStream with its content
     */
    public FileHashes(final PackageElementEntry fileHashesFile,
                      final InputStream inStream) {
        this.fileHashesFile = fileHashesFile;

        hashesContent = TetraPackagerUtils.getBytesFromInputStream(inStream);
    }

    @Override
    public void accept(final IVisitor visitor) throws TetraPackagerException {
        visitor.visit(this);
    }

    /**
     * Getter for the file hashes file entry.
     *
     * @return file hashes file entry
     */
    public PackageElementEntry getFileHashesFile() {
        return fileHashesFile;
    }

    /**
     * Setter for the file hashes file entry.
     *
     * @param fileHashesFile file hashes file entry to set
     */
    public void setFileHashesFile(final PackageElementEntry fileHashesFile) {
        this.fileHashesFile = fileHashesFile;
    }

    /**
     * Getter for the file hashes content.
     *
     * @return the file hashes file entry binary content.
     */
    public byte[] getHashesContent() {
        return hashesContent;
    }

    @Override
    public String getMeaningfulName() {
        if (fileHashesFile != null) {
            return fileHashesFile.getFilename();
        }
        return null;
    }
}
