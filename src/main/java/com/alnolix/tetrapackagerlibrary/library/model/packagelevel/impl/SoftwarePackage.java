/*
 * Models one software package as a root element that is later filled with two child models: a
 * signed package descriptor and a software container. A package is created from either a package
 * entry or a raw input stream. Callers then attach each child by passing its entry and a stream to
 * a bind method, which builds the child model. Visitors reach the package through accept, and its
 * display name comes from the entry's filename.
 */
package com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareContainer;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Package element (*.P3[x] binary package file)
 * <p>
 * Composed of:<br/>
 * - Signed package descriptor<br/>
 * - Software container<br/>
 *
 */
@SuppressWarnings({ "PMD.CommentRequired", "PMD.VariableNamingConventions" })
public class SoftwarePackage implements IPackageElement {
    /**
     * File extensions for Software Package
     */
    public static final List<String> FILE_EXTENSIONS = Arrays.asList("P3D", "P3P", "P3S", "P3O", "P3K", "P3L", "P3A",
            "P3T", "P3");

    // Stays null when the package is built from a stream, which makes getMeaningfulName return
    // null.
    private final PackageElementEntry softwarePackageFile;
    private InputStream inStream;
    private PackageElementEntry signedPackageDescriptorFile;
    private SignedPackageDescriptor signedDescriptor;
    private PackageElementEntry softwareContainerFile;
    private SoftwareContainer softwareContainer;

    public SoftwarePackage(final PackageElementEntry softwarePackageFile) {
        this.softwarePackageFile = softwarePackageFile;
    }

    public SoftwarePackage(final InputStream inStream) {
        this.inStream = inStream;
        // The field is final, so this constructor must assign it explicitly even though only the
        // stream is known.
        softwarePackageFile = null;
    }

    @Override
    public void accept(final IVisitor inVisitor) throws TetraPackagerException {
        // Double dispatch: the visitor's overload for SoftwarePackage runs, so the visitor decides
        // how to read or write the package.
        inVisitor.visit(this);
    }

    /**
     * Return value
     *
     * @return softwarePackageFile the software package
     */
    public PackageElementEntry getSoftwarePackageFile() {
        return softwarePackageFile;
    }

    public InputStream getInStream() {
        return inStream;
    }

    public PackageElementEntry getSignedPackageDescriptorFile() {
        return signedPackageDescriptorFile;
    }

    public void bindSignedPackageDescriptorFile(final PackageElementEntry inSignedPackageDescriptor,
            final InputStream inStream) {
        this.signedPackageDescriptorFile = inSignedPackageDescriptor;
        // Each bind call replaces any earlier descriptor and its entry; setSignedDescriptor swaps
        // only the model and leaves the stored entry as it was.
        signedDescriptor = new SignedPackageDescriptor(inSignedPackageDescriptor, inStream);
    }

    public SignedPackageDescriptor getSignedDescriptor() {
        return signedDescriptor;
    }

    public void setSignedDescriptor(final SignedPackageDescriptor inSignedDescriptor) {
        this.signedDescriptor = inSignedDescriptor;
    }

    public PackageElementEntry getSoftwareContainerFile() {
        return softwareContainerFile;
    }

    public void bindSoftwareContainerFile(final PackageElementEntry inSoftwareContainerFile,
            final InputStream inStream) {
        this.softwareContainerFile = inSoftwareContainerFile;
        // Like the descriptor binding, this builds a fresh container from the entry and stream,
        // and it replaces any container set earlier.
        softwareContainer = new SoftwareContainer(inSoftwareContainerFile, inStream);

    }

    public SoftwareContainer getSoftwareContainer() {
        return softwareContainer;
    }

    public void setSoftwareContainer(final SoftwareContainer inSoftwareContainer) {
        this.softwareContainer = inSoftwareContainer;
    }

    @Override
    public String getMeaningfulName() {
        // For a package built from an entry, the entry's filename is returned; for one built from
        // a stream, the result stays null.
        String result = null;
        if (softwarePackageFile != null) {
            result = softwarePackageFile.getFilename();
        }
        return result;
    }
}
