/*
 * Hands a trusted sub-component to the reader that matches its descriptor version. The
 * TrustedSubComponent visit copies the first DESCRIPTOR_LENGTH bytes of the component binary and
 * reads a version string from them with getSubComponentVersion. If that string equals "0101", it
 * passes the same component to a new TrustedSubComponentV0101Reader, which fills it in. Any other
 * version raises TetraPackagerException, and every other visit overload throws
 * NotAvailableException.
 */
package com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.NotAvailableException;
import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.FileHashes;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Scheme;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Software;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareContainer;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareInformation;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SignedPackageDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SignedPackageDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SoftwarePackage;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.IComponentReader;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

public class TrustedSubComponentReader implements IComponentReader {

    /**
     * Number of leading bytes copied before the version is read. The version check sees only this
     * prefix, while the delegate still receives the whole component.
     */
    public static final int DESCRIPTOR_LENGTH = 160;
    /**
     * The only descriptor version that has a reader here; it is compared against the result of
     * getSubComponentVersion.
     */
    private static final String DESCRIPTOR_VERSION_0101 = "0101";

    /**
     * Get the sub component version
     *
     * @param descriptorBinary descriptor
     * @return sub component version
     */
    public String getSubComponentVersion(byte[] descriptorBinary) {
        //read version
        ContentReader reader = new ContentReader(descriptorBinary);
        // Asks a ContentReader built just for this call for a string of length 4, so no reader
        // position is shared between calls.
        return reader.readString(4);
    }

    /**
     * The visitor interface needs one overload per node type. This reader handles only
     * TrustedSubComponent, so this overload and the others like it throw NotAvailableException at
     * once.
     */
    @Override
    public void visit(SoftwarePackage softwarePackage) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for software package");
    }

    @Override
    public void visit(SignedPackageDescriptor signedPackageDescriptor) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for signed package descriptor");
    }

    @Override
    public void visit(SoftwareContainer softwareContainer) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for software container");
    }

    @Override
    public void visit(Software software) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for software");
    }

    @Override
    public void visit(FileHashes fileHashes) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for hashes file");
    }

    @Override
    public void visit(TrustedComponent trustedComponent) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for trusted component");
    }

    @Override
    public void visit(TrustedSubComponent trustedSubComponent) throws TetraPackagerException {
        byte[] binary = trustedSubComponent.getBinary();
        //version
        byte[] descriptorBinary = new byte[DESCRIPTOR_LENGTH];
        // A binary shorter than DESCRIPTOR_LENGTH, for example 100 bytes, makes this copy throw
        // IndexOutOfBoundsException before any version is read.
        System.arraycopy(binary, 0, descriptorBinary, 0, DESCRIPTOR_LENGTH);
        // Stays null unless the version matches, and it is used only inside the matching branch.
        IComponentReader componentReader = null;

        String descriptorVersion = getSubComponentVersion(descriptorBinary);

        // Calling equals on the constant sends a null version to the else branch instead of
        // throwing NullPointerException.
        if (DESCRIPTOR_VERSION_0101.equals(descriptorVersion)) {
            componentReader = new TrustedSubComponentV0101Reader();
            // The delegate gets the full component rather than the copied prefix and sets the
            // descriptor and certificate fields on it; nothing is returned here.
            componentReader.visit(trustedSubComponent);
        } else {
            // Any other version, for instance "0102", ends reading here with no fallback reader.
            throw new TetraPackagerException("This descriptor version of the trusted component is not handled");
        }

    }

    @Override
    public void visit(PlatformComponent platformComponent) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for platform component");
    }

    @Override
    public void visit(Scheme scheme) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for scheme");
    }

    @Override
    public void visit(SoftwareInformation softwareInformation) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for software information");
    }

    /**
     * Descriptor nodes are rejected too, because the versioned reader builds its descriptor with a
     * constructor instead of visiting it.
     */
    @Override
    public void visit(SignedPackageDescriptorV0101 packageDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for package descriptor information");
    }

    @Override
    public void visit(TrustedSubComponentDescriptorV0101 trustedSubComponentDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for trusted component information");
    }

    @Override
    public void visit(PlatformComponentDescriptorV0101 platformComponentDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for platform component information");
    }
}
