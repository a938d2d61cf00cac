package com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.Version;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.IPackageDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

/**
 * This class represents the signed package descriptor v1.1
 *
 */
@SuppressWarnings("PMD.CommentRequired")
public class SignedPackageDescriptorV0101 implements IPackageDescriptor {
    private final byte[] descriptorBinary;

    private String packageCountryCode;

    private String packageRange;

    private String packageIdentifier;

    private Version version;

    private String packageFamily;

    private SignedPackageDescriptor.PackageType packageType;

    private String crc;

    private String packageHash;

    private String pkgHashesHash;

    private String pkginfoHashesHash;

    public SignedPackageDescriptorV0101(final byte[] inDescriptorBinary) {
        descriptorBinary = inDescriptorBinary;
        final ContentReader reader = new ContentReader(inDescriptorBinary);
        // skip first 4 bytes
        reader.shiftPosition(4);
        // read the package country code (3 digits)
        setPackageCountryCode(reader.readString(3)); // 3 bytes
        // read the package application range (2 digits)
        setPackageRange(reader.readString(2)); // 2 bytes
        // read the package domain or process identifier (5 digits)
        setPackageIdentifier(reader.readString(5)); // 5 bytes
        // read the PKG version
        final String versionStr = reader.readString(6);
        setVersion(versionStr); // 6 bytes

        // skip one character
        reader.shiftPosition(1);
        // read the package family (15 chars)
        setPackageFamily(reader.readString(15));

        // skip 3 characters
        reader.shiftPosition(3);
        // read the package type (1 char)
        setPackageType(reader.readString(1)); // 1 byte

        // a CRC (4 chars)
        setCrc(reader.readString(4)); // 4 bytes

        // and 3 hashes
        setPackageHash(reader.readHexa(64)); // 32 bytes
        setPkgHashesHash(reader.readHexa(64)); // 32 bytes
        setPkginfoHashesHash(reader.readHexa(64)); // 32 bytes
    }

    @Override
    public void accept(final IVisitor inVisitor) throws TetraPackagerException {
        inVisitor.visit(this);
    }

    /**
     * Return the descriptorBinary
     *
     * @return the descriptorBinary
     */
    @Override
    public byte[] getDescriptorBinary() {
        return descriptorBinary;
    }

    /**
     * Return value
     *
     * @return the packageCountryCode
     */
    public String getPackageCountryCode() {
        return packageCountryCode;
    }

    /**
     * Sets value
     *
     * @param packageCountryCode the packageCountryCode to set
     */
    public void setPackageCountryCode(final String packageCountryCode) {
        this.packageCountryCode = packageCountryCode;
    }

    /**
     * Return value
     *
     * @return the packageRange
     */
    public String getPackageRange() {
        return packageRange;
    }

    /**
     * Sets value
     *
     * @param packageRange the packageRange to set
     */
    public void setPackageRange(final String packageRange) {
        this.packageRange = packageRange;
    }

    /**
     * Return value
     *
     * @return the packageIdentifier
     */
    public String getPackageIdentifier() {
        return packageIdentifier;
    }

    /**
     * Sets value
     *
     * @param packageIdentifier the packageIdentifier to set
     */
    public void setPackageIdentifier(final String packageIdentifier) {
        this.packageIdentifier = packageIdentifier;
    }

    /**
     * Return value
     *
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Sets value
     *
     * @param version the version to set
     */
    public void setVersion(final String version) {
        this.version = new Version(version);
    }

    /**
     * Return value
     *
     * @return the packageFamily
     */
    public String getPackageFamily() {
        return packageFamily;
    }

    /**
     * Sets value
     *
     * @param packageFamily the packageFamily to set
     */
    public void setPackageFamily(final String packageFamily) {
        this.packageFamily = packageFamily;
    }

    /**
     * Parse package type
     *
     * @param inPackageType
     * @throws UnexpectedFormatException if the package type is unknown
     */
    private SignedPackageDescriptor.PackageType parsePackageType(final String inPackageType) {
        boolean isValidFormat = false;
        SignedPackageDescriptor.PackageType type = null;
        try {
            if (inPackageType != null && inPackageType.length() == 1) {
                type = SignedPackageDescriptor.PackageType.getTypeByIdentifier(inPackageType);
                isValidFormat = type != null;
            }
        } finally {
            if (!isValidFormat) {
                final StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Incorrect package type: ");
                errorMessage.append(inPackageType);
                throw new UnexpectedFormatException(errorMessage.toString());
            }
        }
        return type;
    }

    /**
     * Return value
     *
     * @return the packageType
     */
    public SignedPackageDescriptor.PackageType getPackageType() {
        return packageType;
    }

    /**
     * Sets value
     *
     * @param inPackageType the packageType to set
     */
    public void setPackageType(final String inPackageType) {
        packageType = parsePackageType(inPackageType);
    }

    /**
     * Return value
     *
     * @return the crc
     */
    public String getCrc() {
        return crc;
    }

    /**
     * Sets value
     *
     * @param crc the crc to set
     */
    public void setCrc(final String crc) {
        this.crc = crc;
    }

    /**
     * Return value
     *
     * @return the packageHash
     */
    public String getPackageHash() {
        return packageHash;
    }

    /**
     * Sets value
     *
     * @param packageHash the packageHash to set
     */
    public void setPackageHash(final String packageHash) {
        this.packageHash = packageHash;
    }

    /**
     * Return value
     *
     * @return the pkgHashesHash
     */
    public String getPkgHashesHash() {
        return pkgHashesHash;
    }

    /**
     * Sets value
     *
     * @param pkgHashesHash the pkgHashesHash to set
     */
    public void setPkgHashesHash(final String pkgHashesHash) {
        this.pkgHashesHash = pkgHashesHash;
    }

    /**
     * Return value
     *
     * @return the pkginfoHashesHash
     */
    public String getPkginfoHashesHash() {
        return pkginfoHashesHash;
    }

    /**
     * Sets value
     *
     * @param pkginfoHashesHash the pkginfoHashesHash to set
     */
    public void setPkginfoHashesHash(final String pkginfoHashesHash) {
        this.pkginfoHashesHash = pkginfoHashesHash;
    }

    @Override
    public String getMeaningfulName() {
        return packageFamily;
    }

}
