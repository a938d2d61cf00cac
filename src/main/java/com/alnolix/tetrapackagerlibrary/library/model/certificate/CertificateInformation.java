/*
 * Mutable holder of certificate details with one getter and one setter per field and no
 * validation, so any field stays null until it is set.
 */
package com.alnolix.tetrapackagerlibrary.library.model.certificate;

import java.util.Date;

public class CertificateInformation {

    private String subject;
    private String issuer;
    /**
     * The Date objects are stored and returned as the same instances, so changing one from outside
     * also changes the value held here.
     */
    private Date validityStart;
    private Date validityEnd;
    private String publicKeyAlgo;

    /**
     * Raw byte values kept unparsed; every setter stores the caller's array reference and every
     * getter returns that same array, so writes through either alias change the stored value.
     */
    private byte[] fuseBitNumber;
    private byte[] signatureUsage;
    private byte[] apid;
    private byte[] asid;
    private byte[] accessRights;
    /**
     * Stored as given; nothing here checks that it is a valid URL.
     */
    private String crlDistributionUrl;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public Date getValidityStart() {
        return validityStart;
    }

    public void setValidityStart(Date validityStart) {
        this.validityStart = validityStart;
    }

    public Date getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(Date validityEnd) {
        this.validityEnd = validityEnd;
    }

    public String getPublicKeyAlgo() {
        return publicKeyAlgo;
    }

    public void setPublicKeyAlgo(String publicKeyAlgo) {
        this.publicKeyAlgo = publicKeyAlgo;
    }

    public byte[] getFuseBitNumber() {
        return fuseBitNumber;
    }

    public void setFuseBitNumber(byte[] fuseBitNumber) {
        this.fuseBitNumber = fuseBitNumber;
    }

    public byte[] getSignatureUsage() {
        return signatureUsage;
    }

    public void setSignatureUsage(byte[] signatureUsage) {
        this.signatureUsage = signatureUsage;
    }

    public byte[] getApid() {
        return apid;
    }

    public void setApid(byte[] apid) {
        this.apid = apid;
    }

    public byte[] getAsid() {
        return asid;
    }

    public void setAsid(byte[] asid) {
        this.asid = asid;
    }

    public byte[] getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(byte[] accessRights) {
        this.accessRights = accessRights;
    }

    public String getCrlDistributionUrl() {
        return crlDistributionUrl;
    }

    public void setCrlDistributionUrl(String crlDistributionUrl) {
        this.crlDistributionUrl = crlDistributionUrl;
    }
}
