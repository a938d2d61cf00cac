package com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.CertificateInformation;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITeliumDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.IPackageDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.InputStream;

/**
 * This class represents the d3s package descriptor, it _could include_
 * certificate information.
 *
 */
@SuppressWarnings("PMD.CommentRequired")
public class SignedPackageDescriptor implements IPackageElement, ITeliumDescriptor {
    /**
     * File extension for Signed package Descriptor file
     */
    public static final String FILE_EXTENSION = "d3s";

    /**
     * Packages type:<br/>
     * TRUSTED: "T"<br/>
     * SYSTEM: "O"<br/>
     * LEGACY_APPLICATION: "A"<br/>
     * LEGACY_DLL: "L"<br/>
     * LEGACY_PARAMETER: "P"<br/>
     * LINUX_KERNEL_EARLY_DATA: "K"<br/>
     * LINUX_NATIVE_FILE: "S"<br/>
     * LIVE_DATA: "D"<br/>
     *
     *
     */
    @SuppressWarnings("PMD.LooseCoupling")
    public enum PackageType {
        TRUSTED("T", ".P3T"), SYSTEM("O", ".P3O"), LEGACY_APPLICATION("A", ".P3A"), LEGACY_DLL("L", ".P3L"), LEGACY_PARAMETER(
                "P", ".P3P"), LINUX_KERNEL_EARLY_DATA("K", ".P3K"), LINUX_NATIVE_FILE("S", ".P3S"), LIVE_DATA("D",
                ".P3D");

        private String identifier;
        private String extension;

        PackageType(final String inIdentifier, final String inExtension) {
            identifier = inIdentifier;
            extension = inExtension;
        }

        public static PackageType getTypeByIdentifier(final String identifier) {
            PackageType typeFound = null;
            final PackageType[] types = PackageType.values();
            for (int i = 0; i < types.length && typeFound == null; i++) {
                final PackageType type = types[i];
                if (type.getIdentifier().equals(identifier)) {
                    typeFound = type;
                }
            }
            return typeFound;
        }

        /**
         * Return value
         *
         * @return the identifier
         */
        public String getIdentifier() {
            return identifier;
        }

        /**
         * Return value
         *
         * @return the extension
         */
        public String getExtension() {
            return extension;
        }

    }

    private final PackageElementEntry signedPackageDescriptorFile;
    private byte[] binary;
    private CertificateInformation certificateFirstEe;
    private CertificateInformation certificateFirstSubCa;
    private CertificateInformation certificateSecondEe;
    private CertificateInformation certificateSecondSubCa;

    private IPackageDescriptor packageDescriptor;

    public SignedPackageDescriptor(final PackageElementEntry signedPackageDescriptorFile, final InputStream inStream) {
        this.signedPackageDescriptorFile = signedPackageDescriptorFile;
        // straightly convert in a byte array
        binary = TetraPackagerUtils.getBytesFromInputStream(inStream);
    }

    @Override
    public void accept(final IVisitor inVisitor) throws TetraPackagerException {
        inVisitor.visit(this);
    }

    /**
     * Return value
     *
     * @return the binary
     */
    public byte[] getBinary() {
        return binary;
    }

    /**
     * Binary Property setter
     *
     * @param inBinary the binary to set
     */
    public void setBinary(final byte[] inBinary) {
        binary = inBinary;
    }

    /**
     * Return value
     *
     * @return the signedPackageDescriptorFile
     */
    public PackageElementEntry getSignedPackageDescriptorFile() {
        return signedPackageDescriptorFile;
    }

    /**
     * Return value
     *
     * @return the certificateFirstEe
     */
    public CertificateInformation getCertificateFirstEe() {
        return certificateFirstEe;
    }

    /**
     * Sets value
     *
     * @param certificateFirstEe the certificateFirstEe to set
     */
    public void setCertificateFirstEe(final CertificateInformation certificateFirstEe) {
        this.certificateFirstEe = certificateFirstEe;
    }

    /**
     * Return value
     *
     * @return the certificateFirstSubCa
     */
    public CertificateInformation getCertificateFirstSubCa() {
        return certificateFirstSubCa;
    }

    /**
     * Sets value
     *
     * @param certificateFirstSubCa the certificateFirstSubCa to set
     */
    public void setCertificateFirstSubCa(final CertificateInformation certificateFirstSubCa) {
        this.certificateFirstSubCa = certificateFirstSubCa;
    }

    /**
     * Return value
     *
     * @return the certificateSecondEe
     */
    public CertificateInformation getCertificateSecondEe() {
        return certificateSecondEe;
    }

    /**
     * Sets value
     *
     * @param certificateSecondEe the certificateSecondEe to set
     */
    public void setCertificateSecondEe(final CertificateInformation certificateSecondEe) {
        this.certificateSecondEe = certificateSecondEe;
    }

    /**
     * Return value
     *
     * @return the certificateSecondSubCa
     */
    public CertificateInformation getCertificateSecondSubCa() {
        return certificateSecondSubCa;
    }

    /**
     * Sets value
     *
     * @param certificateSecondSubCa the certificateSecondSubCa to set
     */
    public void setCertificateSecondSubCa(final CertificateInformation certificateSecondSubCa) {
        this.certificateSecondSubCa = certificateSecondSubCa;
    }

    @Override
    public IDescriptor getDescriptor() {
        return packageDescriptor;
    }

    @Override
    public void setDescriptor(final IDescriptor inDescriptor) {
        packageDescriptor = (IPackageDescriptor) inDescriptor;
    }

    @Override
    public String getMeaningfulName() {
        String result = null;
        if (signedPackageDescriptorFile != null) {
            result = signedPackageDescriptorFile.getFilename();
        }
        return result;
    }

}
