/*
 * Reads a version 1.01 signed package descriptor binary back into its model object. The only
 * working visit is the SignedPackageDescriptor one: it splits the binary into a fixed-length
 * descriptor head and a tail. It wraps the head in a SignedPackageDescriptorV0101 and parses the
 * tail as a run of ASN.1 items. From those items it builds up to two end-entity and sub-CA
 * certificate pairs. Every other element type is refused with NotAvailableException, so this
 * reader must only be handed a signed package descriptor that already holds its binary.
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
import com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.ISignedPackageDescriptorReader;
import com.alnolix.tetrapackagerlibrary.library.utils.CertificateUtils;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * <p>Implementation of the ISignedPackageDescriptorReader interface for signed
 * package descriptor v1.01.</p>
 */
public class SignedPackageDescriptorV0101Reader
        implements ISignedPackageDescriptorReader {

    /**
     * <p>Gets the signed package descriptor version.</p>
     *
     * @param in signed package descriptor binary
     * @return the version
     */
    public String getDescriptorVersion(byte[] in) {
        // A new ContentReader is built over the whole input, and the version is the 4-unit string
        // at its start; no other part of the binary is read or checked here.
        ContentReader contentReader = new ContentReader(in);
        return contentReader.readString(4);
    }

    /**
     * This visit and all the others except the SignedPackageDescriptor one throw at once, so
     * passing this reader to any other element stops the traversal with NotAvailableException.
     */
    @Override
    public void visit(SoftwarePackage softwarePackage)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for software package");
    }

    @Override
    public void visit(SignedPackageDescriptor signedPackageDescriptor)
            throws TetraPackagerException {

        // The binary holds the descriptor in its first DESCRIPTOR_LENGTH bytes and the
        // ASN.1-encoded signature and certificate data in everything after it.
        byte[] binaryData = signedPackageDescriptor.getBinary();

        // Reading Descriptor
        byte[] binaryDescriptor
                = new byte[SignedPackageDescriptorReader.DESCRIPTOR_LENGTH];
        // A binary shorter than DESCRIPTOR_LENGTH makes this copy throw IndexOutOfBoundsException
        // before anything is set on the descriptor.
        System.arraycopy(binaryData, 0, binaryDescriptor, 0,
                SignedPackageDescriptorReader.DESCRIPTOR_LENGTH);
        // The descriptor model is set before any certificate is parsed, so it stays in place even
        // if the certificate part later fails with UnexpectedFormatException.
        SignedPackageDescriptorV0101 signedPackageDescriptorV0101
                = new SignedPackageDescriptorV0101(binaryDescriptor);
        signedPackageDescriptor.setDescriptor(signedPackageDescriptorV0101);

        // Reading Signature and certificates
        int lengthOffset = binaryData.length
                - SignedPackageDescriptorReader.DESCRIPTOR_LENGTH;
        // Tail size is the total length minus the head, e.g. a binary of DESCRIPTOR_LENGTH + 900
        // bytes gives a 900-byte buffer, copied starting at offset DESCRIPTOR_LENGTH.
        byte[] bufferSignatureCertificates = new byte[lengthOffset];
        System.arraycopy(binaryData,
                SignedPackageDescriptorReader.DESCRIPTOR_LENGTH,
                bufferSignatureCertificates, 0, lengthOffset);
        IAsn1Parser asn1Parser = new Asn1Parser();

        try {
            // Six ASN.1 items are requested from the tail. Only indexes 1, 2, 4 and 5 are read
            // below, as two end-entity and sub-CA pairs; entries 0 and 3 are not used by this
            // method.
            byte[][] asn1s = asn1Parser.getMultipleASN1FromByteArray(
                    bufferSignatureCertificates, 6);
            byte[] certificateEeCertifFirst = asn1s[1];
            byte[] certificateSubCaCertifFirst = asn1s[2];
            byte[] certificateEeCertifSecond = asn1s[4];
            byte[] certificateSubCaCertifSecond = asn1s[5];

            // buildX509Certificate may return null, so each certificate is checked before its
            // information is built and stored.
            X509Certificate eeCertificateFirst
                    = CertificateUtils.buildX509Certificate(
                    certificateEeCertifFirst);

            // The first sub-CA is parsed only when the first end-entity certificate was built. A
            // null end-entity leaves both first-pair fields unset without raising an error.
            if (eeCertificateFirst != null) {
                CertificateInformation certificateInformation
                        = CertificateUtils.buildCertificateInformation(
                        eeCertificateFirst);
                signedPackageDescriptor.setCertificateFirstEe(
                        certificateInformation);

                X509Certificate subCaCertifFirst
                        = CertificateUtils.buildX509Certificate(
                        certificateSubCaCertifFirst);

                if (subCaCertifFirst != null) {
                    certificateInformation
                            = CertificateUtils.buildCertificateInformation(
                            subCaCertifFirst);
                    signedPackageDescriptor.setCertificateFirstSubCa(
                            certificateInformation);
                }
            }

            // The second pair is handled on its own, so it is still read when the first end-entity
            // certificate came back null.
            X509Certificate eeCertificateSecond
                    = CertificateUtils.buildX509Certificate(
                    certificateEeCertifSecond);
            if (eeCertificateSecond != null) {
                CertificateInformation certificateInformation
                        = CertificateUtils.buildCertificateInformation(
                        eeCertificateSecond);
                signedPackageDescriptor.setCertificateSecondEe(
                        certificateInformation);

                X509Certificate subCaCertifSecond
                        = CertificateUtils.buildX509Certificate(
                        certificateSubCaCertifSecond);

                if (subCaCertifSecond != null) {
                    certificateInformation
                            = CertificateUtils.buildCertificateInformation(
                            subCaCertifSecond);
                    signedPackageDescriptor.setCertificateSecondSubCa(
                            certificateInformation);
                }
            }

        } catch (IOException e) {
            // A parser IOException, such as a tail that cannot be split into the requested items,
            // is reported as a format error with the cause kept.
            throw new UnexpectedFormatException(
                    "Unable to find signature and certificates parts", e);
        }
    }

    @Override
    public void visit(SoftwareContainer softwareContainer)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for software container");
    }

    @Override
    public void visit(Software software) throws TetraPackagerException {
        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for software");
    }

    @Override
    public void visit(FileHashes fileHashes) throws TetraPackagerException {
        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for hashes file");
    }

    @Override
    public void visit(TrustedComponent trustedComponent)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for trusted component");
    }

    @Override
    public void visit(TrustedSubComponent trustedSubComponent) {
        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for trusted sub-component");
    }

    @Override
    public void visit(PlatformComponent platformComponent)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for platform component");
    }

    @Override
    public void visit(Scheme scheme) throws TetraPackagerException {
        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable for scheme");
    }

    @Override
    public void visit(SoftwareInformation softwareInformation)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for software information");
    }

    @Override
    public void visit(SignedPackageDescriptorV0101 packageDescriptorV0101)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for package descriptor information");
    }

    @Override
    public void visit(TrustedSubComponentDescriptorV0101
                              trustedSubComponentDescriptorV0101)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for trusted component information");
    }

    @Override
    public void visit(PlatformComponentDescriptorV0101
                              platformComponentDescriptorV0101)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading signed package descriptor is unavailable "
                        + "for platform component information");
    }

}
