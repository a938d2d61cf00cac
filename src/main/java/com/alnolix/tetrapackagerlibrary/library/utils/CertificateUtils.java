/*
 * Parses encoded X.509 certificates and copies their subject, issuer, validity, algorithm name and
 * six private extension values into a CertificateInformation. Bytes go through
 * buildX509Certificate first. buildCertificateInformation then reads each extension OID through
 * getCertificateValue, which unwraps its DER OCTET STRING layers with decodeASN1OctetString. A
 * missing or malformed extension yields a null field, not an error.
 */
package com.alnolix.tetrapackagerlibrary.library.utils;

import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.CertificateInformation;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Utility class to read certificates info.
 */
public class CertificateUtils {

    /**
     * Certificate form.
     */
    private static final String CERTIFICATE_FORM_X509 = "X.509";
    /**
     * The FUSE bit number OID.
     */
    private static final String OID_FUSE_BIT_NUMBER = "1.3.6.1.4.1.25431.5.1";
    /**
     * The signature usage OID.
     */
    private static final String OID_SIGNATURE_USAGE = "1.3.6.1.4.1.25431.5.2";
    /**
     * The ASID OID.
     */
    private static final String OID_ASID = "1.3.6.1.4.1.25431.5.3";
    /**
     * The APID OID.
     */
    private static final String OID_APID = "1.3.6.1.4.1.25431.5.4";
    /**
     * The access rights OID.
     */
    private static final String OID_ACCESS_RIGHTS = "1.3.6.1.4.1.25431.5.5";
    /**
     * The CRL distribution URL OID.
     */
    private static final String OID_CRL_DISTRIBUTION_URL = "1.3.6.1.4.1.25431.5.6";

    /**
     * Strips the ASN.1 OCTET STRING header (tag and length bytes), recursively for nested octet strings.
     */
    public static byte[] decodeASN1OctetString(byte[] data) throws Exception {

        byte[] decodedValue = null;
        // Only short-form lengths pass: the length byte must equal the remaining byte count. Java
        // bytes are signed, so content longer than 127 bytes never matches.
        if (data != null && data.length >= 3 && data[0] == 0x04 && data[1] == data.length - 2) {
            decodedValue = Arrays.copyOfRange(data, 2, data[1] + 2);
            try {
                // Unwrapping repeats while the content is itself a well-formed OCTET STRING. For
                // example, 04 03 04 01 AA becomes 04 01 AA, then AA. Recursing on AA throws
                // because fewer than three bytes remain, so AA is returned.
                decodedValue = decodeASN1OctetString(decodedValue);
            } catch (Exception e) {
                // Not a nested octet string: keep the current value
            }
        } else {
            // Null, too-short or mismatched input lands here, and both the recursion above and
            // getCertificateValue rely on this exception to stop.
            throw new UnexpectedFormatException("Invalid ASN.1 byte string");
        }

        return decodedValue;
    }

    public static X509Certificate buildX509Certificate(byte[] certificateBytes) {
        X509Certificate certificate = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_FORM_X509);
            ByteArrayInputStream bais = new ByteArrayInputStream(certificateBytes);
            certificate = (X509Certificate) certificateFactory.generateCertificate(bais);
        } catch (CertificateException e) {
            // A parse failure is rethrown as the library's format exception, keeping the cause.
            throw new UnexpectedFormatException("Unable to read the X509 certificate", e);
        }
        return certificate;
    }

    public static byte[] getCertificateValue(X509Certificate certificate, String oid) throws UnexpectedFormatException {
        byte[] extension;
        try {
            // getExtensionValue returns the extension wrapped in a DER OCTET STRING, or null when
            // the certificate lacks that OID.
            extension = certificate.getExtensionValue(oid);
            return decodeASN1OctetString(extension);
        } catch (Exception e) {
            // A null or badly shaped extension gives null here, so buildCertificateInformation can
            // still fill every other field.
            return null;
        }
    }

    public static CertificateInformation buildCertificateInformation(X509Certificate x509Certificate) {
        CertificateInformation info = new CertificateInformation();
        info.setSubject(x509Certificate.getSubjectX500Principal().getName());
        info.setIssuer(x509Certificate.getIssuerX500Principal().getName());
        info.setValidityStart(x509Certificate.getNotBefore());
        info.setValidityEnd(x509Certificate.getNotAfter());
        // This stores the signature algorithm name, such as "SHA256withRSA".
        info.setPublicKeyAlgo(x509Certificate.getSigAlgName());
        info.setFuseBitNumber(CertificateUtils.getCertificateValue(x509Certificate, OID_FUSE_BIT_NUMBER));
        info.setSignatureUsage(CertificateUtils.getCertificateValue(x509Certificate, OID_SIGNATURE_USAGE));
        info.setApid(CertificateUtils.getCertificateValue(x509Certificate, OID_APID));
        info.setAsid(CertificateUtils.getCertificateValue(x509Certificate, OID_ASID));
        info.setAccessRights(CertificateUtils.getCertificateValue(x509Certificate, OID_ACCESS_RIGHTS));
        byte[] crlDistributionUrlBytes = CertificateUtils.getCertificateValue(x509Certificate,
                OID_CRL_DISTRIBUTION_URL);
        // The URL bytes are decoded with the platform default charset.
        info.setCrlDistributionUrl(crlDistributionUrlBytes != null ? new String(crlDistributionUrlBytes) : null);
        return info;
    }


}
