/*
 * Reads a platform component by taking the fixed-size descriptor from the last 224 bytes of its
 * binary. It reads the first 4 characters of that descriptor as a version string and hands the
 * same component to a version-specific reader, which for "0101" is PlatformComponentV0101Reader.
 * The component must already hold its binary when visit is called, since the whole decision rests
 * on it. Every other element type is refused with NotAvailableException, so this reader is meant
 * to be dispatched only on PlatformComponent. No state is kept between calls.
 */
package com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.NotAvailableException;
import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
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

/**
 * PlatformComponent reader
 */
public class PlatformComponentReader implements IComponentReader {

    /**
     * The length of the descriptor
     */
    public final static int DESCRIPTOR_LENGTH = 224;
    /**
     * Descriptor first version
     */
    private final static String DESCRIPTOR_VERSION_0101 = "0101";

    /**
     * Get the version of the descriptor from the binary data
     *
     * @param descriptorBinary binary data
     * @return the version
     */
    public String getDescriptorVersion(byte[] descriptorBinary) {
        // The version is the leading 4 characters of the descriptor block, not of the whole
        // binary, so callers pass the 224-byte slice rather than the full component.
        ContentReader reader = new ContentReader(descriptorBinary);
        return reader.readString(4);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(SoftwarePackage softwarePackage) throws TetraPackagerException {
        // Like every visit here except the PlatformComponent one, this refuses the element
        // outright, so a misrouted call fails fast instead of leaving the element unread.
        throw new NotAvailableException("Reading component is unavailable for software package");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(SignedPackageDescriptor signedPackageDescriptor) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for signed package descriptor");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(SoftwareContainer softwareContainer) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for software container");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(Software software) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for software");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(FileHashes fileHashes) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for hashes file");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(TrustedComponent trustedComponent) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for trusted component");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(TrustedSubComponent trustedSubComponent) {
        // No throws clause is declared here, which the compiler allows only because
        // NotAvailableException is unchecked.
        throw new NotAvailableException("Reading component is unavailable for trusted sub-component");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(PlatformComponent platformComponent) throws TetraPackagerException {
        // get binary
        byte[] binary = platformComponent.getBinary();
        // copy only descriptor (at the end of the binary)
        byte[] descriptorBinary = new byte[DESCRIPTOR_LENGTH];
        // The descriptor is the tail of the binary: for a 1000-byte binary the offset is 1000 -
        // 224 = 776, and bytes 776 to 999 are copied.
        int offset = binary.length - DESCRIPTOR_LENGTH;
        // A binary shorter than 224 bytes gives a negative offset; checking here reports a format
        // error instead of letting System.arraycopy throw an index exception.
        if (offset < 0) {
            throw new UnexpectedFormatException("The platform component is shorter than its descriptor");
        }
        System.arraycopy(binary, offset, descriptorBinary, 0, DESCRIPTOR_LENGTH);

        // Stays null unless the version is recognised; the else branch throws before it could be
        // used.
        IComponentReader componentReader = null;
        String descriptorVersion = getDescriptorVersion(descriptorBinary);
        // Calling equals on the constant keeps a null version from throwing NullPointerException
        // and sends it to the unsupported-version branch.
        if (DESCRIPTOR_VERSION_0101.equals(descriptorVersion)) {
            // A fresh V0101 reader is created per call; it extracts the descriptor again from the
            // same binary, stores it on the component and then parses the schemes.
            componentReader = new PlatformComponentV0101Reader();
            componentReader.visit(platformComponent);
        } else {
            // An unknown version raises the general TetraPackagerException rather than
            // NotAvailableException, so callers can tell an unsupported format from a misrouted
            // element.
            throw new TetraPackagerException("This descriptor version of the platform component is not handled");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(Scheme scheme) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for scheme");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(SoftwareInformation softwareInformation) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for software information");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(SignedPackageDescriptorV0101 packageDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for package descriptor information");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(TrustedSubComponentDescriptorV0101 trustedSubComponentDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for trusted component information");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(PlatformComponentDescriptorV0101 platformComponentDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading component is unavailable for trusted component information");
    }
}
