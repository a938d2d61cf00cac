package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.NotAvailableException;
import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITeliumComponent;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Other component class representing a component without any specific SE descriptor (T3D TAR file is an example)
 *
 */
public class OtherComponent implements ITeliumComponent {

    /**
     * Built with Arrays.asList, so this list is fixed-size and adding an extension throws.
     */
    public static final List<String> FILE_TAR_FORMAT_EXTENSIONS = Arrays.asList("T3D");

    private final PackageElementEntry otherComponentFile;
    private byte[] binary;

    /**
     * Constructor of the OtherComponent class.
     *
     * @param otherComponentFile other component file entry in the package
     * @param inStream           inputStream with its content
     */
    public OtherComponent(final PackageElementEntry otherComponentFile,
                          final InputStream inStream) {
        this.otherComponentFile = otherComponentFile;
        // The whole stream is read into memory here, once, at construction.
        binary = TetraPackagerUtils.getBytesFromInputStream(inStream);
    }

    @Override
    public void accept(final IVisitor visitor) throws TetraPackagerException {
        // Always throws. This component has no descriptor to visit, so callers must not pass a
        // visitor to it, or must handle the exception.
        throw new NotAvailableException("The component doesn't contain any descriptor");
    }

    /**
     * Getter for the other component binary without SE descriptor.
     *
     * @return the binary without descriptor
     */
    @Override
    public byte[] getBinary() {
        // Returns the stored array itself, not a copy.
        return binary;
    }

    /**
     * Setter for the other component binary without SE descriptor.
     *
     * @param binary binary added to the current component.
     */
    public void setBinary(byte[] binary) {
        this.binary = binary;
    }

    /**
     * Getter for the component entry in the package.
     *
     * @return other component file entry
     */
    public PackageElementEntry getOtherComponentFile() {
        return otherComponentFile;
    }

    @Override
    public String getMeaningfulName() {
        // The entry is final and may be null, and then no name is available.
        if (otherComponentFile != null) {
            return otherComponentFile.getFilename();
        }
        return null;
    }
}
