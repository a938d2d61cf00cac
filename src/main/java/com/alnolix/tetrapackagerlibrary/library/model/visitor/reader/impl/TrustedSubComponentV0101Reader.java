/*
 * Reads a version-0101 trusted sub-component and fills in its descriptor and certificate fields.
 * It builds a TrustedSubComponentDescriptorV0101 from the raw binary and the component's file
 * name, attaches it, and takes that descriptor's signature start position. Every byte from that
 * position to the end is split by an Asn1Parser into a number of ASN.1 sequences that depends on
 * the component type. Selected sequences are turned into X509 certificates and then into
 * CertificateInformation through CertificateUtils. TrustedSubComponentReader calls this reader
 * after its version check, and every overload other than the TrustedSubComponent one throws
 * NotAvailableException.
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

import java.io.IOException;
import java.security.cert.X509Certificate;

public class TrustedSubComponentV0101Reader implements IComponentReader {

    /**
     * Only the TrustedSubComponent overload does work. This overload and the other node overloads
     * reject their input with NotAvailableException.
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
        throw new NotAvailableException("Reading component is unavailable for trusted component");
    }

    @Override
    public void visit(TrustedSubComponent trustedSubComponent) throws TetraPackagerException {
        byte[] binary = trustedSubComponent.getBinary();
        // The file name goes into the descriptor constructor together with the binary.
        String componentFilename = trustedSubComponent.getTrustedSubComponentFile().getFilename();

        TrustedSubComponentDescriptorV0101 descriptor = new TrustedSubComponentDescriptorV0101(binary, componentFilename);
        // The descriptor is attached before the signature part is parsed, so it stays on the
        // component even if parsing later throws UnexpectedFormatException.
        trustedSubComponent.setDescriptor(descriptor);
        // This offset splits the binary into the descriptor area and the
        // signature-and-certificates area.
        int signatureStartPosition = descriptor.getSignatureStartPosition();

        //signature + certificates
        int length = binary.length - signatureStartPosition;
        // Worked example: a 1000-byte binary with a signature start of 400 gives length 600, and
        // bytes 400 to 999 are copied to index 0. A start beyond the binary length makes the
        // length negative, and this allocation throws NegativeArraySizeException.
        byte[] signatureAndCertificatesBinary = new byte[length];
        System.arraycopy(binary, signatureStartPosition, signatureAndCertificatesBinary, 0, length);

        IAsn1Parser asn1Parser = new Asn1Parser();
        try {

            TrustedSubComponent.TrustedComponentType trustedComponentType = descriptor.getTrustedComponentType();
            int expectedSequenceCount;
            // The component type decides how many ASN.1 sequences the parser is asked for.
            if (trustedComponentType == TrustedSubComponent.TrustedComponentType.SIGNED_SCHEME
                || trustedComponentType == TrustedSubComponent.TrustedComponentType.MOCKUP_SCHEME) {
                // SIGNED_SCHEME and MOCKUP_SCHEME binaries are parsed as six sequences, which
                // include a second end-entity and sub-CA pair.
                expectedSequenceCount = 6;
            } else {
                // Every other type, including a null type (both comparisons are then false), is
                // parsed as three sequences.
                expectedSequenceCount = 3;
            }

            // Only indexes 1 and 2 are read for every type, and indexes 4 and 5 are read for
            // schemes. Indexes 0 and 3 are not used by this method.
            byte[][] asn1Sequences = asn1Parser.getMultipleASN1FromByteArray(signatureAndCertificatesBinary, expectedSequenceCount);

            byte[] certificateEeCertifFirst = asn1Sequences[1];
            byte[] certificateSubCaCertifFirst = asn1Sequences[2];
            X509Certificate eeCertificateFirst = CertificateUtils.buildX509Certificate(certificateEeCertifFirst);
            // The sub-CA certificate is built only when the end-entity certificate could be built.
            // A null end-entity certificate leaves both first certificate fields unset by this
            // method.
            if (eeCertificateFirst != null) {
                CertificateInformation eeCertificateInfo = CertificateUtils.buildCertificateInformation(eeCertificateFirst);
                trustedSubComponent.setCertificateFirstEe(eeCertificateInfo);

                X509Certificate subCaCertificateFirst = CertificateUtils.buildX509Certificate(certificateSubCaCertifFirst);
                if (subCaCertificateFirst != null) {
                    CertificateInformation subCaCertificateInfo = CertificateUtils.buildCertificateInformation(subCaCertificateFirst);
                    trustedSubComponent.setCertificateFirstSubCa(subCaCertificateInfo);
                }
            }

            //schemes carry a second signature with its certificates
            if (expectedSequenceCount == 6) {
                // The check uses the sequence count rather than the type again, so it applies to
                // exactly the two scheme types. The second pair follows the same nesting rule as
                // the first pair.
                byte[] certificateEeCertifSecond = asn1Sequences[4];
                byte[] certificateSubCaCertifSecond = asn1Sequences[5];
                X509Certificate eeCertificateSecond = CertificateUtils.buildX509Certificate(certificateEeCertifSecond);
                if (eeCertificateSecond != null) {
                    CertificateInformation eeCertificateInfo = CertificateUtils.buildCertificateInformation(eeCertificateSecond);
                    trustedSubComponent.setCertificateSecondEe(eeCertificateInfo);

                    X509Certificate subCaCertificateSecond = CertificateUtils.buildX509Certificate(certificateSubCaCertifSecond);
                    if (subCaCertificateSecond != null) {
                        CertificateInformation subCaCertificateInfo = CertificateUtils.buildCertificateInformation(subCaCertificateSecond);
                        trustedSubComponent.setCertificateSecondSubCa(subCaCertificateInfo);
                    }
                }
            }

        } catch (IOException e) {
            // A parser IOException is wrapped with its cause kept. The descriptor set earlier
            // stays on the component.
            throw new UnexpectedFormatException("Unable to find signature and certificates parts", e);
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

    @Override
    public void visit(SignedPackageDescriptorV0101 packageDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for package descriptor information");
    }

    /**
     * The V0101 descriptor is never visited here, since the TrustedSubComponent visit builds it
     * directly with its constructor.
     */
    @Override
    public void visit(TrustedSubComponentDescriptorV0101 trustedSubComponentDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for trusted component information");
    }

    @Override
    public void visit(PlatformComponentDescriptorV0101 platformComponentDescriptorV0101) throws TetraPackagerException {
        throw new NotAvailableException("Reading trusted component is unavailable for platform component information");
    }
}
