/*
 * Static entry points that create a package model element and then fill it by passing a reader
 * visitor to the element's accept method. The three stream methods each wrap the stream in one
 * fixed element type and always read it with a TarReader. readComponent instead lets
 * TetraPackagerUtils build the element from a file entry plus an open stream, then picks the
 * reader from the concrete type it got back. Every method returns the element that accept worked
 * on.
 */
package com.alnolix.tetrapackagerlibrary.library;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.OtherComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Software;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareContainer;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SoftwarePackage;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl.PlatformComponentReader;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl.TarReader;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl.TrustedSubComponentReader;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class TetraPackager {

    /**
     * Being a constant, its value is copied into each class that reads it, so those classes must
     * be rebuilt after a change.
     */
    public static final boolean LOG_DEBUG = false;

    /**
     * The stream is not closed here, so the caller still owns it once the filled package is
     * returned.
     */
    public static SoftwarePackage readSoftwarePackage(InputStream inStream) throws TetraPackagerException {
        SoftwarePackage softwarePackage = new SoftwarePackage(inStream);

        //start reading by the model tree.
        TarReader tarReader = new TarReader();
        softwarePackage.accept(tarReader);

        return softwarePackage;
    }

    /**
     * Same flow as readSoftwarePackage, but the root element is a SoftwareContainer.
     */
    public static SoftwareContainer readSoftwareContainer(InputStream inStream) throws TetraPackagerException {
        SoftwareContainer softwareContainer = new SoftwareContainer(inStream);

        //start reading by the model tree.
        TarReader tarReader = new TarReader();
        softwareContainer.accept(tarReader);

        return softwareContainer;
    }

    /**
     * Same flow as readSoftwarePackage, but the root element is a single Software.
     */
    public static Software readSoftware(InputStream inStream) throws TetraPackagerException {
        Software software = new Software(inStream);

        //start reading by the model tree.
        TarReader tarReader = new TarReader();
        software.accept(tarReader);

        return software;
    }

    /**
     * Throws TetraPackagerException when the file cannot be opened or when buildComponent returns
     * a type this method has no branch for.
     */
    public static IPackageElement readComponent(File componentFile) throws TetraPackagerException {
        // The entry carries the File itself, and the stream opened next supplies the content, so
        // buildComponent receives both.
        PackageElementEntry elementEntry = new PackageElementEntry(componentFile);
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(componentFile);
        } catch (FileNotFoundException fnfe) {
            // The message names the absolute path, so a relative name such as "comp.bin" is
            // reported as resolved against the working directory, and the FileNotFoundException
            // stays attached as the cause.
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Unable to find the file ").append(componentFile.getAbsolutePath());
            throw new TetraPackagerException(errorMessage.toString(), fnfe);
        }
        IPackageElement component = TetraPackagerUtils.buildComponent(elementEntry, fileInputStream);

        // The reader depends on the built type: PlatformComponentReader for a platform component,
        // TarReader for a trusted component, and TrustedSubComponentReader for a trusted
        // sub-component.
        if (component instanceof PlatformComponent) {
            PlatformComponentReader platformComponentReader = new PlatformComponentReader();
            component.accept(platformComponentReader);
        } else if (component instanceof TrustedComponent) {
            TarReader tarReader = new TarReader();
            component.accept(tarReader);
        } else if (component instanceof TrustedSubComponent) {
            TrustedSubComponentReader trustedSubComponentReader = new TrustedSubComponentReader();
            component.accept(trustedSubComponentReader);
        } else if (!(component instanceof OtherComponent)) {
            throw new TetraPackagerException("Unknown component type");
        }

        return component;
    }

}
