/*
 * Walks a software package as a tree of nested TAR archives and binds each entry to the model
 * element that owns it. Each visit for a TAR-backed element builds an IFileFilter that sorts
 * entries by name or extension. It then hands the element's stream to readTar, which feeds every
 * entry to that filter. Where an entry is itself a container, the filter binds it and recurses
 * into the matching visit, or hands it to another reader (signed descriptor, platform, trusted
 * sub-component). The level argument grows with depth, from 1 at the package, and decides which
 * call closes the streams. Elements that are not TAR archives throw NotAvailableException.
 */
package com.alnolix.tetrapackagerlibrary.library.model.visitor.reader.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.NotAvailableException;
import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.FileHashes;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.OtherComponent;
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
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IFileFilter;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

/**
 * <p>Implementation of the IVisitor interface to read file elements from a TAR
 * stream.</p>
 */
public class TarReader implements IVisitor {

    /**
     * <p>Reads a TAR from an {@link java.io.InputStream}.<p/>
     *
     * @param in         the {@link java.io.InputStream} to read
     * @param fileFilter filters to apply when reading the TAR
     * @param level      the level of the tree hierarchy
     * @throws TetraPackagerException
     */
    private void readTar(InputStream in, IFileFilter fileFilter,
                         int level) throws TetraPackagerException {

        // Kept null until the TAR stream is opened, so the finally block can tell whether there is
        // a stream to close.
        TarInputStream tarInStream = null;
        // After this increment the package read sits at 2, the container at 3, software and
        // software information at 4, and trusted components and TARs nested inside software at 5.
        level++;
        try {
            tarInStream = new TarInputStream(in);
            // getNextEntry returns null once the archive has no more entries, which ends the loop;
            // an empty archive calls the filter zero times.
            TarEntry tarEntry = tarInStream.getNextEntry();

            while (tarEntry != null) {
                PackageElementEntry softwareTarEntry
                        = new PackageElementEntry(tarEntry.getName());
                softwareTarEntry.setDirectoryFlag(tarEntry.isDirectory());
                softwareTarEntry.setLastModified(
                        tarEntry.getModTime().getTime());
                softwareTarEntry.setSize(tarEntry.getSize());
                softwareTarEntry.setGroupName(tarEntry.getGroupName());
                softwareTarEntry.setUserName(tarEntry.getUserName());
                // The filter gets the live TAR stream, positioned at this entry's data, so any
                // bind or nested read it does has to finish before the next getNextEntry call
                // moves the stream on.
                fileFilter.filterFile(softwareTarEntry, tarInStream);
                tarEntry = tarInStream.getNextEntry();
            }
        } catch (IOException e) {
            // Read failures are wrapped in TetraPackagerException. Filter exceptions are not
            // IOExceptions, so they pass through this catch unchanged.
            throw new TetraPackagerException(e);
        } finally {
            // the level was incremented above: only a package's top-level read closes its streams
            if (level <= 2) {
                // Worked example: the package read passes 1, so level is 2 here and both streams
                // are closed; a container read passes 2, level is 3 and its streams are left open.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (tarInStream != null) {
                        tarInStream.close();
                    }
                } catch (IOException ex) {
                    // An exception thrown while closing replaces any exception already leaving the
                    // try block.
                    throw new TetraPackagerException(ex);
                }
            }
        }
    }

    @Override
    public void visit(final SoftwarePackage softwarePackage)
            throws TetraPackagerException {

        // At package level only two kinds of entry are accepted, picked by file extension: the
        // signed package descriptor and the software container. Any other entry, or one with a
        // null name, aborts the read.
        IFileFilter fileFilter = new IFileFilter() {
            @Override
            public void filterFile(PackageElementEntry file, InputStream inStream)
                    throws UnexpectedFormatException {

                String filename = file.getFilename();
                boolean isExpectedFile = false;

                if (filename != null) {
                    String fileExtension = TetraPackagerUtils.getExtension(
                            filename);
                    isExpectedFile = true;

                    if (fileExtension.equals(SignedPackageDescriptor.FILE_EXTENSION)) {
                        // Binding comes first so that getSignedDescriptor returns the element just
                        // filled from this entry, which is then parsed by a
                        // SignedPackageDescriptorReader.
                        softwarePackage.bindSignedPackageDescriptorFile(file,
                                inStream);
                        SignedPackageDescriptor signedPackageDescriptor
                                = softwarePackage.getSignedDescriptor();
                        SignedPackageDescriptorReader packageDescriptorReader
                                = new SignedPackageDescriptorReader();
                        signedPackageDescriptor.accept(packageDescriptorReader);
                    } else if (fileExtension.equals(SoftwareContainer.FILE_EXTENSION)) {
                        softwarePackage.bindSoftwareContainerFile(file,
                                inStream);
                        // Recursion into the container happens while the package TAR is still open
                        // and positioned at this entry.
                        visit(softwarePackage.getSoftwareContainer());
                    } else {
                        isExpectedFile = false;
                    }
                }

                if (!isExpectedFile) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append("Unexpected file found: ")
                            .append(filename);
                    throw new UnexpectedFormatException(
                            errorMessage.toString());
                }
            }
        };
        // Level 1 makes this the only call whose finally block closes the package input stream.
        readTar(softwarePackage.getInStream(), fileFilter, 1);
    }

    @Override
    public void visit(SignedPackageDescriptor signedPackageDescriptor)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading TAR is unavailable for signed package descriptor");
    }

    @Override
    public void visit(final SoftwareContainer softwareContainer)
            throws TetraPackagerException {

        // A container is matched on exact file names rather than extensions: the software and
        // software-information files, plus one hashes file for each.
        IFileFilter fileFilter = new IFileFilter() {
            @Override
            public void filterFile(PackageElementEntry file,
                                   InputStream inStream)
                    throws UnexpectedFormatException {

                String filename = file.getFilename();
                boolean isExpectedFile = false;

                if (filename != null) {
                    isExpectedFile = true;

                    if (Software.FILE_NAME.equals(filename)) {
                        softwareContainer.bindSoftwareFile(file, inStream);
                        // Software and software information are TARs themselves and are read at
                        // once; the two hashes files are only bound, not read further.
                        visit(softwareContainer.getSoftware());
                    } else if (FileHashes.FILE_NAME_SOFTWARE.equals(filename)) {
                        softwareContainer.bindSoftwareHashesFile(file, inStream);
                    } else if (SoftwareInformation.FILE_NAME.equals(filename)) {
                        softwareContainer.bindSoftwareInformationFile(file,
                                inStream);
                        visit(softwareContainer.getSoftwareInformation());
                    } else if (FileHashes.FILE_NAME_SOFTWARE_INFORMATION
                            .equals(filename)) {
                        softwareContainer.bindSoftwareInformationHashesFile(file,
                                inStream);
                    } else {
                        isExpectedFile = false;
                    }
                }

                if (!isExpectedFile) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append("Unexpected file found: ")
                            .append(filename);
                    throw new UnexpectedFormatException(
                            errorMessage.toString());
                }
            }
        };
        // Level 2 becomes 3 inside readTar, so the container's streams are not closed by this
        // call.
        readTar(softwareContainer.getInStream(), fileFilter, 2);
    }

    @Override
    public void visit(final Software software) throws TetraPackagerException {
        // Every component found, including those in TARs nested inside this software, goes into
        // this one list.
        final List<IPackageElement> teliumComponents = new ArrayList<>();
        IFileFilter fileFilter = new IFileFilter() {
            @Override
            public void filterFile(PackageElementEntry file,
                                   InputStream inStream)
                    throws UnexpectedFormatException {

                String filename = file.getFilename();
                boolean isExpectedFile = false;

                if (filename != null) {
                    isExpectedFile = true;
                    // buildComponent returns null for an entry it does not recognise, which counts
                    // as an unexpected file here.
                    IPackageElement component
                            = TetraPackagerUtils.buildComponent(file, inStream);

                    if (component != null) {
                        teliumComponents.add(component);

                        if (component instanceof PlatformComponent) {
                            PlatformComponentReader platformComponentReader
                                    = new PlatformComponentReader();
                            component.accept(platformComponentReader);
                        } else if (component instanceof TrustedComponent) {
                            // A trusted component is read by this same reader, which dispatches to
                            // visit(TrustedComponent) and its own TAR pass.
                            component.accept(TarReader.this);
                        } else if (component instanceof TrustedSubComponent) {
                            TrustedSubComponentReader trustedSubComponentReader
                                    = new TrustedSubComponentReader();
                            component.accept(trustedSubComponentReader);
                        } else if (component instanceof OtherComponent) {
                            String fileExtension
                                    = TetraPackagerUtils.getExtension(filename);

                            if (OtherComponent.FILE_TAR_FORMAT_EXTENSIONS
                                    .contains(fileExtension)) {
                                // An other-component whose extension marks it as a TAR is re-read
                                // from its binary with this same filter. Its entries therefore
                                // land in the same component list, and level 4 keeps readTar from
                                // closing streams.
                                readTar(new ByteArrayInputStream(
                                        ((OtherComponent) component).getBinary()),
                                        this, 4);
                            }
                        } else {
                            throw new TetraPackagerException(
                                    "Unknown component type");
                        }
                    } else {
                        isExpectedFile = false;
                    }
                }

                // Unlike the other filters, an unexpected entry here is only reported and the loop
                // goes on.
                if (!isExpectedFile) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append("Unexpected file found: ")
                            .append(filename);
                    // Don't stop the reading process if an unknown file is found
                    System.err.println(errorMessage.toString());
                }
            }
        };
        readTar(software.getInStream(), fileFilter, 3);
        // The list is attached only after readTar returns normally, so a failed read leaves the
        // software's components unchanged.
        software.setTeliumComponents(teliumComponents);
    }

    @Override
    public void visit(FileHashes fileHashes) throws TetraPackagerException {
        throw new NotAvailableException(
                "Reading TAR is unavailable for hashes file");
    }

    @Override
    public void visit(final TrustedComponent trustedComponent)
            throws TetraPackagerException {

        // The pattern is compiled once per trusted component and reused for every entry, and
        // matches() requires the whole file name to fit it.
        final Pattern downloadLstPattern = Pattern.compile(
                TrustedSubComponent.FILE_NAME_DOWNLOAD_LST_PATTERN);
        IFileFilter fileFilter = new IFileFilter() {
            @Override
            public void filterFile(PackageElementEntry file,
                                   InputStream inStream)
                    throws UnexpectedFormatException {

                String filename = file.getFilename();
                boolean isExpectedFile = false;

                if (filename != null) {
                    isExpectedFile = true;

                    if (downloadLstPattern.matcher(filename).matches()) {
                        // The download list file is recorded without its stream and without being
                        // read.
                        trustedComponent.setDownloadLstFile(file);
                    } else {
                        String fileExtension = TetraPackagerUtils.getExtension(
                                filename);

                        // A sub-component is chosen by a known extension or by ending with the
                        // mockup suffix. It is bound and then parsed by TrustedSubComponentReader,
                        // which is given the element that the bind call returns.
                        if (TrustedSubComponent.FILE_EXTENSIONS.contains(
                                fileExtension)
                                || filename.endsWith(
                                TrustedSubComponent.FILE_EXTENSION_MOCKUP)) {
                            TrustedSubComponent trustedSubComponent
                                    = trustedComponent.bindTrustedSubComponentFile(
                                    file, inStream);
                            TrustedSubComponentReader trustedSubComponentReader
                                    = new TrustedSubComponentReader();
                            trustedSubComponent.accept(trustedSubComponentReader);
                        } else {
                            isExpectedFile = false;
                        }
                    }
                }

                if (!isExpectedFile) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append("Unexpected file found: ")
                            .append(filename);
                    throw new UnexpectedFormatException(
                            errorMessage.toString());
                }
            }
        };
        // The trusted component's TAR is read at level 4, which becomes 5, so its streams are not
        // closed here.
        readTar(trustedComponent.getInStream(), fileFilter, 4);
    }

    @Override
    public void visit(TrustedSubComponent trustedSubComponent)
            throws TetraPackagerException {

        // Sub-components and the remaining visits below are not TAR archives, so reaching them
        // through this reader is refused.
        throw new NotAvailableException(
                "Reading TAR is unavailable for trusted sub-component");
    }

    @Override
    public void visit(PlatformComponent platformComponent)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading TAR is unavailable for platform component");
    }

    @Override
    public void visit(Scheme scheme) throws TetraPackagerException {
        throw new NotAvailableException(
                "Reading TAR is unavailable for scheme");
    }

    @Override
    public void visit(final SoftwareInformation softwareInformation)
            throws TetraPackagerException {

        IFileFilter fileFilter = new IFileFilter() {
            @Override
            public void filterFile(PackageElementEntry file,
                                   InputStream inStream)
                    throws UnexpectedFormatException {

                String filename = file.getFilename();
                boolean isExpectedFile = false;

                if (filename != null) {
                    isExpectedFile = true;

                    // Only these three exact names are accepted, each bound to its own slot. Any
                    // other name, or a null one, ends the read with UnexpectedFormatException.
                    if (filename.equals(SoftwareInformation.FILE_NAME_DEPEND)) {
                        softwareInformation.bindDependFile(file, inStream);
                    } else if (filename.equals(SoftwareInformation.FILE_NAME_T3DESC)) {
                        softwareInformation.bindT3descFile(file, inStream);
                    } else if (filename.equals(SoftwareInformation.FILE_NAME_NEEDED)) {
                        softwareInformation.bindNeededFile(file, inStream);
                    } else {
                        isExpectedFile = false;
                    }
                }

                if (!isExpectedFile) {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append("Unexpected file found: ")
                            .append(filename);
                    throw new UnexpectedFormatException(
                            errorMessage.toString());
                }
            }
        };
        // Passed the same level as visit(Software): both are read from inside a container, so
        // neither call closes its streams.
        readTar(softwareInformation.getInStream(), fileFilter, 3);
    }

    @Override
    public void visit(SignedPackageDescriptorV0101 packageDescriptorV0101)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading TAR is unavailable for package descriptor information");
    }

    @Override
    public void visit(TrustedSubComponentDescriptorV0101
                              trustedSubComponentDescriptorV0101)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading TAR is unavailable for trusted component information");
    }

    @Override
    public void visit(PlatformComponentDescriptorV0101
                              platformComponentDescriptorV0101)
            throws TetraPackagerException {

        throw new NotAvailableException(
                "Reading TAR is unavailable for platform component information");
    }

}
