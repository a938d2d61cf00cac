package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.CertificateInformation;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITeliumComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITeliumDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITrustedSubComponentDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class TrustedSubComponent implements ITeliumComponent, ITeliumDescriptor
{

    /**
     * The Trusted Component type business value and filename extension
     */
    public enum TrustedComponentType
    {
        SECURITY_PARAMETER( 0, ".S3P" ), SECURE_APPLICATION( 1, ".S3A" ), SECURITY_FILE( 2, ".S3F" ), DRIVER_KERNEL_BOOTX_SECURE_OS( 3, ".S3K" ), ESSP(
                4, ".S3E" ), SIGNED_SCHEME( 5, ".S3S" ), NESTED_SCHEME( 5, ".S3N" ), MOCKUP_SCHEME( 5, ".S3S.mockup" ), ESSP_WEB( 6, ".S3W" );

        /**
         * Trusted Component type business value
         */
        private int value;

        /**
         * Trusted Component type filename extension
         */
        private String extension;

        /**
         * TrustedComponentType
         * 
         * @param value Trusted Component type business value
         * @param extension Trusted Component type filename extension
         */
        TrustedComponentType( int value, String extension )
        {
            this.value = value;
            this.extension = extension;
        }

        /**
         * Getter of the TrustedComponentType matching the method parameters
         * 
         * @param value Trusted Component type business value
         * @param filename Trusted Component type filename extension
         * @return the TrustedComponentType matching the method parameters
         */
        public static TrustedComponentType getTypeByValue( int value, String filename )
        {
            TrustedComponentType typeFound = null;
            TrustedComponentType[] values = TrustedComponentType.values();

            for ( int i = 0; i < values.length && typeFound == null; i++ )
            {
                TrustedComponentType type = values[ i ];
                if ( type.getValue() == value && ( filename == null || filename.endsWith( type.extension ) ) )
                {
                    typeFound = type;
                }
            }

            return typeFound;
        }

        /**
         * Getter of the Trusted Component type business value
         * 
         * @return the Trusted Component type business value
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Getter of the Trusted Component type filename extension
         * 
         * @return the Trusted Component type filename extension
         */
        public String getExtension()
        {
            return extension;
        }
    }

    /**
     * Trusted SubComponent file extension list
     */
    public final static List<String> FILE_EXTENSIONS = Arrays.asList( "S3P", "S3A", "S3F", "S3K", "S3E", "S3S", "S3N", "S3W" );

    /**
     * Scheme Mockup file extension
     */
    public final static String FILE_EXTENSION_MOCKUP = ".S3S.mockup";

    /**
     * Pattern for the name of the download lst file
     */
    public final static String FILE_NAME_DOWNLOAD_LST_PATTERN = "download/\\w*DOWNLOAD\\.LST";

    /**
     * The entry associated to the Trusted SubComponent
     */
    private final PackageElementEntry trustedSubComponentFile;

    /**
     * The binary of the Trusted SubComponent
     */
    private byte[] binary;

    /**
     * The Trusted SubComponent descriptor
     */
    private ITrustedSubComponentDescriptor trustedSubComponentDescriptor;

    /**
     * The certificate information of the first EE certificate
     */
    private CertificateInformation certificateFirstEe;

    /**
     * The certificate information of the first sub CA
     */
    private CertificateInformation certificateFirstSubCa;

    /**
     * The certificate information of the second EE certificate
     */
    private CertificateInformation certificateSecondEe;

    /**
     * The certificate information of the second sub CA
     */
    private CertificateInformation certificateSecondSubCa;

    /**
     * The Trusted SubComponent instance
     * 
     * @param trustedSubComponentFile The entry associated to the Trusted SubComponent
     * @param inStream The input stream of the Trusted SubComponent
     */
    public TrustedSubComponent( PackageElementEntry trustedSubComponentFile, InputStream inStream )
    {
        this.trustedSubComponentFile = trustedSubComponentFile;
        this.binary = TetraPackagerUtils.getBytesFromInputStream( inStream );
    }

    @Override
    public void accept( IVisitor visitor ) throws TetraPackagerException
    {
        visitor.visit( this );
    }

    /**
     * Getter of the entry associated to the Trusted SubComponent
     * 
     * @return the entry associated to the Trusted SubComponent
     */
    public PackageElementEntry getTrustedSubComponentFile()
    {
        return trustedSubComponentFile;
    }

    /**
     * Getter of the binary of the Trusted SubComponent
     * 
     * @return the binary of the Trusted SubComponent
     */
    @Override
    public byte[] getBinary()
    {
        return binary;
    }

    /**
     * Setter of the binary of the Trusted SubComponent
     * 
     * @param binary the binary of the Trusted SubComponent
     */
    public void setBinary( byte[] binary )
    {
        this.binary = binary;
    }

    /**
     * Getter of the Trusted SubComponent descriptor
     * 
     * @return the Trusted SubComponent descriptor
     */
    @Override
    public IDescriptor getDescriptor()
    {
        return trustedSubComponentDescriptor;
    }

    /**
     * Setter of the Trusted SubComponent descriptor
     * 
     * @param descriptor The Trusted SubComponent descriptor
     */
    @Override
    public void setDescriptor( IDescriptor descriptor )
    {
        this.trustedSubComponentDescriptor = (ITrustedSubComponentDescriptor) descriptor;
    }

    /**
     * Getter of the certificate information of the first EE certificate
     * 
     * @return the certificate information of the first EE certificate
     */
    public CertificateInformation getCertificateFirstEe()
    {
        return certificateFirstEe;
    }

    /**
     * Setter of the certificate information of the first EE certificate
     * 
     * @param certificateFirstEe the certificate information of the first EE certificate
     */
    public void setCertificateFirstEe( CertificateInformation certificateFirstEe )
    {
        this.certificateFirstEe = certificateFirstEe;
    }

    /**
     * Getter of the certificate information of the first sub CA
     * 
     * @return the certificate information of the first sub CA
     */
    public CertificateInformation getCertificateFirstSubCa()
    {
        return certificateFirstSubCa;
    }

    /**
     * Setter of the certificate information of the first sub CA
     * 
     * @param certificateFirstSubCa the certificate information of the first sub CA
     */
    public void setCertificateFirstSubCa( CertificateInformation certificateFirstSubCa )
    {
        this.certificateFirstSubCa = certificateFirstSubCa;
    }

    /**
     * Getter of the certificate information of the second EE certificate
     * 
     * @return the certificate information of the second EE certificate
     */
    public CertificateInformation getCertificateSecondEe()
    {
        return certificateSecondEe;
    }

    /**
     * Setter of the certificate information of the second EE certificate
     * 
     * @param certificateSecondEe the certificate information of the second EE certificate
     */
    public void setCertificateSecondEe( CertificateInformation certificateSecondEe )
    {
        this.certificateSecondEe = certificateSecondEe;
    }

    /**
     * Getter of the certificate information of the second sub CA
     * 
     * @return the certificate information of the second sub CA
     */
    public CertificateInformation getCertificateSecondSubCa()
    {
        return certificateSecondSubCa;
    }

    /**
     * Setter of the certificate information of the second sub CA
     * 
     * @param certificateSecondSubCa the certificate information of the second sub CA
     */
    public void setCertificateSecondSubCa( CertificateInformation certificateSecondSubCa )
    {
        this.certificateSecondSubCa = certificateSecondSubCa;
    }

    @Override
    public String getMeaningfulName()
    {
        String meaningfulName = null;

        if ( trustedSubComponentFile != null )
        {
            meaningfulName = trustedSubComponentFile.getFilename();
        }

        return meaningfulName;
    }

}
