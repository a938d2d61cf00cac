package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.Version;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IEsspDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITrustedSubComponentDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent.TrustedComponentType;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

import java.util.Arrays;

/**
 * Parses the fixed-layout header at the start of a trusted sub-component binary. The component
 * type, ID and version come from the 12-character name, and an ESSP descriptor may follow when the
 * type is ESSP. The constructor needs at least 160 bytes of input, or the copy into
 * descriptorBinary fails with an IndexOutOfBoundsException.
 */
public class TrustedSubComponentDescriptorV0101 implements ITrustedSubComponentDescriptor
{

    /**
     * ESP1 component data tag
     */
    private final static byte[] TAG_ESP1 = new byte[] {0x45, 0x53, 0x50, 0x31}; // ESP1

    /**
     * ESSP descriptor version
     */
    private final static String ESSP_DESCRIPTOR_VERSION_0101 = "0101";

    /**
     * The binary associated to the Trusted Component descriptor
     */
    private final byte[] descriptorBinary = new byte[160];

    /**
     * The Trusted Component name
     */
    private String componentName;

    /**
     * The zipped flag
     */
    private boolean zippedFlag;

    /**
     * The code size unzipped
     */
    private int unzippedCodeSize;

    /**
     * The code size zipped
     */
    private int zippedCodeSize;

    /**
     * The data size
     */
    private int dataSize;

    /**
     * The code address
     */
    private int codeAddress;

    /**
     * The data address
     */
    private int dataAddress;

    /**
     * The friendly name
     */
    private String friendlyName;

    /**
     * The component hash
     */
    private String componentHash;

    /**
     * The Trusted Component type
     */
    private TrustedComponentType trustedComponentType;

    /**
     * The component ID
     */
    private String componentId;

    /**
     * The version
     */
    private Version version;

    /**
     * The ESSP data
     */
    private IEsspDescriptor esspDescriptor;

    /**
     * The number of bytes preceding the signature and the certificates
     */
    private int signatureStartPosition;

    /**
     * The descriptor parser from a binary
     * 
     * @param componentBinary the component binary
     * @param componentFilename the component filename
     */
    public TrustedSubComponentDescriptorV0101( byte[] componentBinary, String componentFilename )
    {
        // descriptor binary initialization
        System.arraycopy( componentBinary, 0, descriptorBinary, 0, descriptorBinary.length );

        ContentReader reader = new ContentReader( componentBinary );

        // reserved for future use: not read
        reader.shiftPosition( 4 );

        // component name (binary)
        String componentNameStr = reader.readString( 12 );
        setComponentName( componentNameStr );
        // Must stay after setComponentName, because the parse reads this.componentName. Any name
        // that is not 12 characters long, or whose type character is not a digit, ends in an
        // UnexpectedFormatException before any later field is read.
        parseComponentName( componentFilename );

        // zipped flag ("1" means zipped)
        String zippedFlagStr = reader.readString( 1 );
        // Only an exact match with BOOLEAN_TRUE counts as zipped, and any other character means
        // not zipped.
        setZippedFlag( ContentReader.BOOLEAN_TRUE.equals( zippedFlagStr ) );

        // RFU: not read
        reader.shiftPosition( 7 );

        // code size unzipped (hex like)
        String unzippedCodeSizeStr = reader.readString( 8 );
        // Parsed as 8 hex characters, and a non-hex character such as a space throws
        // NumberFormatException. Values above "7FFFFFFF" wrap to negative ints, so "FFFFFFFF"
        // gives -1. The same holds for the four sizes and addresses below.
        setUnzippedCodeSize( Integer.parseUnsignedInt( unzippedCodeSizeStr, 16 ) );

        // code size zipped (hex like)
        String zippedCodeSizeStr = reader.readString( 8 );
        setZippedCodeSize( Integer.parseUnsignedInt( zippedCodeSizeStr, 16 ) );

        // data size (hex like)
        String dataSizeStr = reader.readString( 8 );
        setDataSize( Integer.parseUnsignedInt( dataSizeStr, 16 ) );

        // Code address
        String codeAddressStr = reader.readString( 8 );
        setCodeAddress( Integer.parseUnsignedInt( codeAddressStr, 16 ) );

        // Data address
        String dataAddressStr = reader.readString( 8 );
        setDataAddress( Integer.parseUnsignedInt( dataAddressStr, 16 ) );

        // Component friendly name
        setFriendlyName( reader.readString( 32 ).trim() );

        // Component hash in hexa:
        setComponentHash( reader.readHexa( 64 ) );

        // Set the signature start position (offset). If the component is zipped, the code size to take into account
        // is the zipped size instead of unzipped one
        this.signatureStartPosition = reader.getPosition();
        // Only the code size that matches the zipped flag is added, and the data size is never
        // added. For example, with the reader at 160 after the hash and a zipped size of
        // "00001000", a zipped component's signature starts at 160 + 4096 = 4256.
        if ( this.zippedFlag )
        {
            this.signatureStartPosition += this.zippedCodeSize;
        }
        else
        {
            this.signatureStartPosition += this.unzippedCodeSize;
        }

        // The 12 bytes are the 4-byte tag, 4 skipped bytes, and 2 bytes each for the major and
        // minor versions. The block is read right after the hash, not after the code. Non-ESSP
        // components never get an ESSP descriptor.
        if ( this.trustedComponentType == TrustedComponentType.ESSP && reader.hasNextLength( 12 ) )
        {
            // component data
            byte[] readTag = reader.readBytes( 4 );
            if ( Arrays.equals( TAG_ESP1, readTag ) )
            {
                reader.shiftPosition( 4 );

                String esspDescriptorVersionMajorStr = reader.readString( 2 );
                String esspDescriptorVersionMinorStr = reader.readString( 2 );
                // Integer.parseInt runs only when the major matches, and it throws on a
                // non-numeric minor. If neither branch matches, esspDescriptor stays null.
                if ( EsspDescriptorV01xxFileVersion.VERSION_MAJOR.equals( esspDescriptorVersionMajorStr )
                        && Integer.parseInt( esspDescriptorVersionMinorStr )
                            < EsspDescriptorV01xxFileVersion.VERSION_MINOR_MAX )
                {

                    this.esspDescriptor = new EsspDescriptorV01xxFileVersion( reader );
                }
                else if ( EsspDescriptorV0111FormatVersion.VERSION_MAJOR.equals( esspDescriptorVersionMajorStr )
                        && EsspDescriptorV0111FormatVersion.VERSION_MINOR.equals( esspDescriptorVersionMinorStr ) )
                {
                    this.esspDescriptor = new EsspDescriptorV0111FormatVersion( reader );
                }
            }
            else
            {
                reader.shiftPosition( -4 );
            }
        }
    }

    @Override
    public byte[] getDescriptorBinary()
    {
        // Returns the internal array itself, so changes made by the caller alter this descriptor.
        return descriptorBinary;
    }

    @Override
    public void accept( IVisitor visitor ) throws TetraPackagerException
    {
        visitor.visit( this );
    }

    private void parseComponentName( String componentFilename )
    {
        boolean isValidFormat = false;
        try
        {
            if ( componentName != null && this.componentName.length() == 12 )
            {
                // component type
                String componentTypeStr = this.componentName.substring( 0, 1 );
                // Name layout: character 0 is the type digit, characters 1 to 5 are the ID and
                // characters 6 to 11 are the version. For "212345000100", the type value is 2, the
                // ID is "12345" and the version is "000100".
                this.trustedComponentType = TrustedComponentType.getTypeByValue( Integer
                        .parseInt( componentTypeStr ), componentFilename );

                // The component ID
                this.componentId = this.componentName.substring( 1, 6 );

                // version (binary format)
                String versionStr = this.componentName.substring( 6, 12 );
                this.version = new Version( versionStr );
                isValidFormat = true;
            }
        }
        catch ( UnexpectedFormatException ufe )
        {
            throw ufe;
        }
        finally
        {
            // Runs for every outcome, so any exception above, or a null or wrong-length name,
            // reaches the caller as this single UnexpectedFormatException.
            if ( !isValidFormat )
            {
                throw new UnexpectedFormatException( "Incorrect trusted component name" );
            }
        }
    }

    /**
     * Getter of the Trusted Component name
     * 
     * @return the Trusted Component name
     */
    public String getComponentName()
    {
        return componentName;
    }

    /**
     * Setter of the Trusted Component name
     * 
     * @param componentName the Trusted Component name
     */
    public void setComponentName( String componentName )
    {
        this.componentName = componentName;
    }

    /**
     * Getter of the zipped flag
     * 
     * @return the zipped flag
     */
    public boolean isZippedFlag()
    {
        return zippedFlag;
    }

    /**
     * Setter of the zipped flag
     * 
     * @param zippedFlag the zipped flag
     */
    public void setZippedFlag( boolean zippedFlag )
    {
        this.zippedFlag = zippedFlag;
    }

    /**
     * Getter of the unzipped code size
     * 
     * @return the unzipped code size
     */
    public int getUnzippedCodeSize()
    {
        return unzippedCodeSize;
    }

    /**
     * Setter of the unzipped code size
     * 
     * @param unzippedCodeSize the unzipped code size
     */
    public void setUnzippedCodeSize( int unzippedCodeSize )
    {
        this.unzippedCodeSize = unzippedCodeSize;
    }

    /**
     * Getter of the zipped code size
     * 
     * @return the zipped code size
     */
    public int getZippedCodeSize()
    {
        return zippedCodeSize;
    }

    /**
     * Setter of the zipped code size
     * 
     * @param zippedCodeSize the zipped code size
     */
    public void setZippedCodeSize( int zippedCodeSize )
    {
        this.zippedCodeSize = zippedCodeSize;
    }

    /**
     * Getter of the data size
     * 
     * @return the data size
     */
    public int getDataSize()
    {
        return dataSize;
    }

    /**
     * Setter of the data size
     * 
     * @param dataSize the data size
     */
    public void setDataSize( int dataSize )
    {
        this.dataSize = dataSize;
    }

    /**
     * Getter of the code address
     * 
     * @return the code address
     */
    public int getCodeAddress()
    {
        return codeAddress;
    }

    /**
     * Setter of the code address
     * 
     * @param codeAddress the code address
     */
    public void setCodeAddress( int codeAddress )
    {
        this.codeAddress = codeAddress;
    }

    /**
     * Getter of the data address
     * 
     * @return the data address
     */
    public int getDataAddress()
    {
        return dataAddress;
    }

    /**
     * Setter of the data address
     * 
     * @param dataAddress the data address
     */
    public void setDataAddress( int dataAddress )
    {
        this.dataAddress = dataAddress;
    }

    /**
     * Getter of the friendly name
     * 
     * @return the friendly name
     */
    public String getFriendlyName()
    {
        return friendlyName;
    }

    /**
     * Setter of the friendly name
     * 
     * @param friendlyName the friendly name
     */
    public void setFriendlyName( String friendlyName )
    {
        this.friendlyName = friendlyName;
    }

    /**
     * Getter of the component hash
     * 
     * @return the component hash
     */
    public String getComponentHash()
    {
        return componentHash;
    }

    /**
     * Setter of the component hash
     * 
     * @param componentHash the component hash
     */
    public void setComponentHash( String componentHash )
    {
        this.componentHash = componentHash;
    }

    /**
     * Getter of the Trusted Component type
     * 
     * @return the Trusted Component type
     */
    public TrustedComponentType getTrustedComponentType()
    {
        return trustedComponentType;
    }

    /**
     * Getter of the Trusted Component ID
     * 
     * @return the Trusted Component ID
     */
    public String getComponentId()
    {
        return componentId;
    }

    /**
     * Getter of the Trusted Component version
     * 
     * @return the Trusted Component version
     */
    public Version getVersion()
    {
        return version;
    }

    /**
     * Getter of the ESSP data
     * 
     * @return the ESSP data
     */
    public IEsspDescriptor getEsspDescriptor()
    {
        return esspDescriptor;
    }

    /**
     * Setter of the ESSP descriptor
     * 
     * @param esspDescriptor the ESSP descriptor
     */
    public void setEsspDescriptor( IEsspDescriptor esspDescriptor )
    {
        this.esspDescriptor = esspDescriptor;
    }

    /**
     * Getter of the the number of bytes preceding the signature and the certificates.
     * 
     * @return the signatureStartPosition the number of bytes preceding the signature and the certificates
     */
    public int getSignatureStartPosition()
    {
        return signatureStartPosition;
    }

    @Override
    public String getMeaningfulName()
    {
        // Returns the trimmed friendly name rather than the 12-character component name.
        return friendlyName;
    }

}
