package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrustedComponent implements IPackageElement
{
    /**
     * Trusted Component file extension list
     */
    public final static List<String> FILE_EXTENSIONS = Arrays.asList( "T3T" );

    /**
     * The entry associated to the Trusted Component
     */
    private final PackageElementEntry trustedComponentFile;

    /**
     * The input stream of the Trusted Component
     */
    private final InputStream inStream;

    /**
     * The entry associated to the download lst file
     */
    private PackageElementEntry downloadLstFile;

    /**
     * The child Trusted SubComponent List
     */
    private List< IPackageElement > trustedSubComponents;

    /**
     * The Trusted Component instance
     * 
     * @param trustedComponentFile The entry associated to the Trusted Component
     * @param inStream The input stream of the Trusted Component
     */
    public TrustedComponent( PackageElementEntry trustedComponentFile, InputStream inStream )
    {
        this.trustedComponentFile = trustedComponentFile;
        this.inStream = inStream;
    }

    @Override
    public void accept( IVisitor visitor ) throws TetraPackagerException
    {
        visitor.visit( this );
    }

    /**
     * Getter of the entry associated to the Trusted Component
     * 
     * @return the entry associated to the Trusted Component
     */
    public PackageElementEntry getTrustedComponentFile()
    {
        return trustedComponentFile;
    }

    /**
     * Getter of the input stream of the Trusted Component
     * 
     * @return the input stream of the Trusted Component
     */
    public InputStream getInStream()
    {
        return inStream;
    }

    /**
     * Getter of the download lst file
     * 
     * @return the download lst file
     */
    public PackageElementEntry getDownloadLstFile()
    {
        return this.downloadLstFile;
    }

    /**
     * Setter of the download lst file
     * 
     * @param downloadLstFile the download lst file
     */
    public void setDownloadLstFile( PackageElementEntry downloadLstFile )
    {
        this.downloadLstFile = downloadLstFile;
    }

    /**
     * Bind a Trusted SubComponent file to the current Trusted Component
     * 
     * @param trustedSubComponentFile Trusted SubComponent file
     * @param inStream the input stream for the Trusted SubComponent file
     * @return the Trusted SubComponent instance bound to the Trusted Component
     */
    public TrustedSubComponent bindTrustedSubComponentFile( PackageElementEntry trustedSubComponentFile,
            InputStream inStream )
    {
        if ( this.trustedSubComponents == null )
        {
            this.trustedSubComponents = new ArrayList< IPackageElement >();
        }

        // creation of the trusted subcomponent
        TrustedSubComponent trustedSubComponent = new TrustedSubComponent( trustedSubComponentFile, inStream );

        // add the trusted subcomponent to the list of trusted subcomponents
        this.trustedSubComponents.add( trustedSubComponent );

        return trustedSubComponent;
    }

    /**
     * Getter of the child Trusted SubComponent list
     * 
     * @return the child Trusted SubComponent list
     */
    public List< IPackageElement > getTrustedSubComponents()
    {
        return trustedSubComponents;
    }

    /**
     * Setter of the child Trusted SubComponent list
     * 
     * @param trustedSubComponents the child Trusted SubComponent list
     */
    public void setTrustedSubComponents( List< IPackageElement > trustedSubComponents )
    {
        this.trustedSubComponents = trustedSubComponents;
    }

    @Override
    public String getMeaningfulName()
    {
        String meaningfulName = null;

        if ( trustedComponentFile != null )
        {
            meaningfulName = trustedComponentFile.getFilename();
        }

        return meaningfulName;
    }

}
