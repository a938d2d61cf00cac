/*
 * Parses a platform component whose descriptor is version 0101. It builds a
 * PlatformComponentDescriptorV0101 from the last 224 bytes of the binary, stores it on the
 * component, and then walks the schemes that follow the main code. Each scheme is a 4-byte
 * little-endian length followed by length + 32 bytes, which are sliced out and wrapped in a
 * Scheme. When a scheme reports a component id, its signature area is split into ASN.1 elements
 * and up to four certificates are decoded and attached to it. The descriptor must be stored before
 * parseSchemes runs, because the scheme count, zipped flag and code sizes come from it.
 */
package com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.NotAvailableException;
import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.Asn1Parser;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.CertificateInformation;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.IAsn1Parser;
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
import com.alnolix.tetrapackagerlibrary.library.utils.CertificateUtils;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * PlatformComponentV0101 reader
 */
public class PlatformComponentV0101Reader implements IComponentReader {

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(SoftwarePackage softwarePackage) throws TetraPackagerException {
        // Only PlatformComponent is handled; this and the other visits throw, so the reader cannot
        // be applied silently to the wrong element.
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
        throw new NotAvailableException("Reading component is unavailable for trusted sub-component");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(PlatformComponent platformComponent) throws TetraPackagerException {
        // get descriptor (at the end of the binary)
        byte[] binary = platformComponent.getBinary();
        // Same tail slice as PlatformComponentReader: the last DESCRIPTOR_LENGTH bytes, using its
        // constant so both readers agree on the size.
        byte[] descriptorBinary = new byte[PlatformComponentReader.DESCRIPTOR_LENGTH];
        int descriptorStart = binary.length - PlatformComponentReader.DESCRIPTOR_LENGTH;
        System.arraycopy(binary, descriptorStart, descriptorBinary, 0, PlatformComponentReader.DESCRIPTOR_LENGTH);
        PlatformComponentDescriptorV0101 descriptor = new PlatformComponentDescriptorV0101(descriptorBinary);
        // Stored on the component before parseSchemes, which reads it back through getDescriptor
        // rather than taking it as a parameter.
        platformComponent.setDescriptor(descriptor);

        // Schemes are parsed from the full binary, because their start is an offset counted from
        // the beginning of the binary, right after the main code.
        parseSchemes(binary, platformComponent);

    }

    /**
     * Parse scheme of the platform component if need
     *
     * @param binary
     * @param platformComponent
     */
    private void parseSchemes(byte[] binary, PlatformComponent platformComponent) {
        // The cast holds because visit has just stored a PlatformComponentDescriptorV0101 on this
        // component.
        PlatformComponentDescriptorV0101 descriptor = (PlatformComponentDescriptorV0101) platformComponent.getDescriptor();
        // get the number of scheme
        int schemesCount = descriptor.getSchemesCount();
        // With a count of zero or less nothing is parsed, and the component's schemes are left
        // untouched.
        if (schemesCount > 0) {
            Scheme[] schemes = new Scheme[schemesCount];
            // get the end of main code (beginning of first scheme)
            boolean isZipped = descriptor.isZippedFlag();
            int schemeStart;
            // The first scheme begins where the main code ends, which is the zipped code size when
            // the code is stored zipped and the unzipped size otherwise.
            if (isZipped) {
                schemeStart = descriptor.getZippedCodeSize();
            } else {
                schemeStart = descriptor.getUnzippedCodeSize();
            }
            // The reader is used only to read the 4-byte length fields and to check that one still
            // fits; scheme bodies are copied straight from the array by position.
            ContentReader reader = new ContentReader(binary);
            reader.setPosition(schemeStart);
            // for each scheme
            for (int index = 0; reader.hasNextLength(4) && index < schemesCount; index++) {
                //      get the length of the scheme
                byte[] schemeLengthBytes = reader.readBytes(4);
                // Example: length bytes 10 00 00 00 read little-endian give 16, and adding 32
                // makes 48, so with schemeStart at 1000 the body spans bytes 1004 to 1051 and the
                // next length field is read at 1052.
                int schemeLength = parseSchemeLength(schemeLengthBytes);
                // add 32 bytes to the announced length
                schemeLength += 32;
                // skip the length field
                schemeStart += 4;
                // if the scheme's length is too big
                if (schemeLength < 0 || schemeLength > binary.length - schemeStart) {
                    // stop parsing without setting the schemes
                    return;
                }
                //      get the scheme
                byte[] schemeBinary = Arrays.copyOfRange(binary, schemeStart, (schemeStart + schemeLength));
                // The bounds check above keeps the slice inside the binary; a length that turns
                // negative when 32 is added, or that runs past the end, returns before any schemes
                // are stored on the component.
                Scheme scheme = new Scheme(schemeBinary);
                schemes[index] = scheme;
                // A non-null component id is taken as the sign that the scheme carries a signature
                // area; schemes without one get no certificates.
                boolean hasSignature = scheme.getComponentId() != null;
                // get signature part
                if (hasSignature) {
                    // Everything from the signature start to the end of the scheme slice is
                    // treated as signatures and certificates, including the 32 bytes added to the
                    // announced length.
                    int signatureStartPosition = scheme.getSignatureStartPosition();
                    int length = schemeBinary.length - signatureStartPosition;
                    byte[] signatureAndCertificatesBinary = new byte[length];
                    System.arraycopy(schemeBinary, signatureStartPosition, signatureAndCertificatesBinary, 0, length);
                    // get signature and certificates
                    IAsn1Parser asn1Parser = new Asn1Parser();
                    try {
                        // Six ASN.1 elements are requested; entries 1 and 2 and entries 4 and 5
                        // are decoded below as end-entity and sub-CA certificate pairs, while
                        // entries 0 and 3 are not read here.
                        byte[][] asn1Sequences = asn1Parser.getMultipleASN1FromByteArray(signatureAndCertificatesBinary, 6);
                        byte[] certificateEeCertifFirst = asn1Sequences[1];
                        byte[] certificateSubCaCertifFirst = asn1Sequences[2];
                        byte[] certificateEeCertifSecond = asn1Sequences[4];
                        byte[] certificateSubCaCertifSecond = asn1Sequences[5];
                        // set into scheme
                        // first certificate
                        X509Certificate eeCertificateFirst = CertificateUtils.buildX509Certificate(certificateEeCertifFirst);
                        // A sub-CA certificate is looked at only when its end-entity certificate
                        // decoded, so a scheme never holds a sub-CA without the matching
                        // end-entity entry; a null from buildX509Certificate simply leaves that
                        // field unset.
                        if (eeCertificateFirst != null) {
                            // first certificate EE
                            CertificateInformation eeCertificateInfo = CertificateUtils.buildCertificateInformation(eeCertificateFirst);
                            scheme.setCertificateFirstEe(eeCertificateInfo);
                            // first certificate subCA
                            X509Certificate subCaCertificateFirst = CertificateUtils.buildX509Certificate(certificateSubCaCertifFirst);
                            if (subCaCertificateFirst != null) {
                                CertificateInformation subCaCertificateInfo = CertificateUtils.buildCertificateInformation(subCaCertificateFirst);
                                scheme.setCertificateFirstSubCa(subCaCertificateInfo);
                            }
                        }
                        // second certificate
                        X509Certificate eeCertificateSecond = CertificateUtils.buildX509Certificate(certificateEeCertifSecond);
                        // The second pair is handled independently of the first, so it can be set
                        // even when the first end-entity certificate failed to decode.
                        if (eeCertificateSecond != null) {
                            // second certificate EE
                            CertificateInformation eeCertificateInfo = CertificateUtils.buildCertificateInformation(eeCertificateSecond);
                            scheme.setCertificateSecondEe(eeCertificateInfo);
                            // second certificate subCA
                            X509Certificate subCaCertificateSecond = CertificateUtils.buildX509Certificate(certificateSubCaCertifSecond);
                            if (subCaCertificateSecond != null) {
                                CertificateInformation subCaCertificateInfo = CertificateUtils.buildCertificateInformation(subCaCertificateSecond);
                                scheme.setCertificateSecondSubCa(subCaCertificateInfo);
                            }
                        }
                    } catch (IOException e) {
                        // An IOException from the ASN.1 parser becomes a format error, which
                        // aborts the whole parse before setSchemes; parseSchemes declares no
                        // throws, so this exception is unchecked.
                        throw new UnexpectedFormatException("Unable to find signature and certificates parts", e);
                    }
                }
                // position to next scheme's length
                schemeStart += schemeLength;
                // The reader moves to the next 4-byte length field; the loop stops when fewer than
                // 4 bytes remain or schemesCount schemes have been read.
                reader.setPosition(schemeStart);
            }
            // scheme(s) added, unless the binary ends before the last one
            if (schemes[schemesCount - 1] != null) {
                // If the loop ended early because fewer than 4 bytes were left, the last slot is
                // null and no schemes are set, so a component gets either every announced scheme
                // or none.
                platformComponent.setSchemes(schemes);
            }
        }
    }

    /**
     * Parse the scheme length
     *
     * @param schemeLengthBytes the binary data
     * @return the scheme length
     */
    private int parseSchemeLength(byte[] schemeLengthBytes) {
        // ByteBuffer defaults to big-endian, so the order must be set before getInt; the bytes 10
        // 00 00 00 would otherwise read as 268435456 instead of 16.
        ByteBuffer bb = ByteBuffer.wrap(schemeLengthBytes);
        // force little endian
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(Scheme scheme) throws TetraPackagerException {
        // Schemes are produced here only from a platform component's binary; visiting one directly
        // is refused.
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
