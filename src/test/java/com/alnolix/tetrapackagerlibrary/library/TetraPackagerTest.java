/*
 * Tests the command-line read of package hashes and each TetraPackager reading entry point, using
 * the nested package that Fixtures builds. The tests go down the levels in turn: a signed package
 * with its descriptor and container, the container alone, the software with its components and
 * schemes, and single component files. The subjects below must match the certificates in
 * certificates/, and names() turns any element list into its meaningful names so that order can be
 * compared.
 */
package com.alnolix.tetrapackagerlibrary.library;

import static com.alnolix.tetrapackagerlibrary.library.Fixtures.HASHES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.EsspDescriptorV01xxFileVersion;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Scheme;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Software;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareContainer;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SignedPackageDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SignedPackageDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SoftwarePackage;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command, and each reading entry point of {@link TetraPackager}.
 */
public class TetraPackagerTest {

    /**
     * The subjects of the end-entity and sub CA certificates that Fixtures loads.
     */
    static final String EE_SUBJECT = "CN=Test Signer,O=Test";
    static final String SUB_CA_SUBJECT = "CN=Test SubCA,O=Test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Component readers take a File, so the bytes go into the temporary folder under the name
     * given.
     */
    File write(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Keeps list order. For components this yields the TAR entry names, such as APP.T3A and
     * SEC.T3T.
     */
    static List<String> names(List<IPackageElement> elements) {
        List<String> names = new ArrayList<>();
        for (IPackageElement element : elements) {
            names.add(element.getMeaningfulName());
        }
        return names;
    }

    @Test
    public void commandPrintsAndWritesThePackageHashes() throws Exception {
        File in = write("APP.P3A", Fixtures.softwarePackage());
        File out = new File(folder.getRoot(), "hashes.txt");
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer, and the finally block puts it back so that a
        // failing main does not leave later tests writing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            TetraPackagerCmdLine.main(new String[] {"-action=read", "-property=hash", "-in=" + in, "-out=" + out});
        } finally {
            System.setOut(stdout);
        }
        // The console gets the hashes text plus one line separator, after the newline already in
        // HASHES. The file gets the exact bytes.
        assertEquals(new String(HASHES) + System.lineSeparator(), printed.toString());
        assertArrayEquals(HASHES, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void readSoftwarePackageReadsTheSignedDescriptorAndTheContainer() throws Exception {
        SoftwarePackage softwarePackage = TetraPackager.readSoftwarePackage(
                new ByteArrayInputStream(Fixtures.softwarePackage()));

        SignedPackageDescriptor signedDescriptor = softwarePackage.getSignedDescriptor();
        SignedPackageDescriptorV0101 descriptor = (SignedPackageDescriptorV0101) signedDescriptor.getDescriptor();
        assertEquals("250", descriptor.getPackageCountryCode());
        assertEquals("01", descriptor.getPackageRange());
        assertEquals("12345", descriptor.getPackageIdentifier());
        assertEquals("010203", descriptor.getVersion().toString());
        assertEquals("MYFAMILY", descriptor.getPackageFamily().trim());
        // Package type "A" is read as LEGACY_APPLICATION.
        assertEquals(SignedPackageDescriptor.PackageType.LEGACY_APPLICATION, descriptor.getPackageType());
        assertEquals("CAFE", descriptor.getCrc());
        // The second 64-byte block, all 0x02, is expected as its hex string. The first and third
        // blocks are filled with 1 and 3.
        assertEquals(ContentReader.parseByteToHexString(Fixtures.filled(2, 64)), descriptor.getPkgHashesHash());
        assertEquals(EE_SUBJECT, signedDescriptor.getCertificateFirstEe().getSubject());
        assertEquals(SUB_CA_SUBJECT, signedDescriptor.getCertificateFirstSubCa().getSubject());
        // The descriptor carries two chains, so first and second certificates are both set.
        assertEquals(EE_SUBJECT, signedDescriptor.getCertificateSecondEe().getSubject());
        assertEquals(SUB_CA_SUBJECT, signedDescriptor.getCertificateSecondSubCa().getSubject());

        SoftwareContainer container = softwarePackage.getSoftwareContainer();
        assertArrayEquals(HASHES, container.getSoftwareHashes().getHashesContent());
        // The information hashes are separate from the package hashes.
        assertEquals("sha256 .depend 42\n", new String(container.getSoftwareInformationHashes().getHashesContent()));
        assertEquals("dep", new String(container.getSoftwareInformation().getDependFileContent()));
        assertEquals("desc", new String(container.getSoftwareInformation().getT3descFileContent()));
        assertEquals("need", new String(container.getSoftwareInformation().getNeededFileContent()));
        // The components come back in the order of their TAR entries.
        assertEquals(Arrays.asList("APP.T3A", "SEC.T3T"), names(container.getSoftware().getTeliumComponents()));
    }

    @Test
    public void readSoftwareContainerReadsItsFiles() throws Exception {
        SoftwareContainer container = TetraPackager.readSoftwareContainer(
                new ByteArrayInputStream(Fixtures.container(Fixtures.software())));

        assertArrayEquals(HASHES, container.getSoftwareHashes().getHashesContent());
        assertEquals("dep", new String(container.getSoftwareInformation().getDependFileContent()));
        assertEquals(Arrays.asList("APP.T3A", "SEC.T3T"), names(container.getSoftware().getTeliumComponents()));
    }

    @Test
    public void readSoftwareReadsEachComponent() throws Exception {
        Software software = TetraPackager.readSoftware(new ByteArrayInputStream(Fixtures.software()));
        List<IPackageElement> components = software.getTeliumComponents();
        assertEquals(Arrays.asList("APP.T3A", "SEC.T3T"), names(components));

        PlatformComponent platformComponent = (PlatformComponent) components.get(0);
        PlatformComponentDescriptorV0101 descriptor = (PlatformComponentDescriptorV0101) platformComponent.getDescriptor();
        assertEquals(PlatformComponent.PlatformComponentType.APPLICATION, descriptor.getComponentType());
        assertEquals("MYAPP", descriptor.getComponentName().trim());
        assertEquals(Integer.valueOf(0x1000), descriptor.getCodeAddress());
        // 10 is 0x0A, the value written as "0A" in the platform descriptor fixture.
        assertEquals(Integer.valueOf(10), descriptor.getCipheredAlgo());
        Scheme scheme = platformComponent.getSchemes()[0];
        assertEquals("MYSCHEME.S3S", scheme.getSchemeName());
        // Type 5 and id 54321 come from the "0000" + "5" + "54321" text of the scheme header.
        assertEquals(5, scheme.getComponentType());
        assertEquals("54321", scheme.getComponentId());
        assertEquals("010203", scheme.getVersion().toString());
        assertEquals("Scheme Friendly", scheme.getMeaningfulName());
        assertEquals(EE_SUBJECT, scheme.getCertificateFirstEe().getSubject());
        // The scheme has two chains, so its second sub CA is set as well.
        assertEquals(SUB_CA_SUBJECT, scheme.getCertificateSecondSubCa().getSubject());

        TrustedComponent trustedComponent = (TrustedComponent) components.get(1);
        // The download list keeps its folder in the entry name.
        assertEquals("download/SECDOWNLOAD.LST", trustedComponent.getDownloadLstFile().getFilename());
        assertEquals(Arrays.asList("APP.S3A", "EST.S3E"), names(trustedComponent.getTrustedSubComponents()));

        TrustedSubComponent application = (TrustedSubComponent) trustedComponent.getTrustedSubComponents().get(0);
        assertEquals(TrustedSubComponent.TrustedComponentType.SECURE_APPLICATION,
                ((TrustedSubComponentDescriptorV0101) application.getDescriptor()).getTrustedComponentType());
        assertEquals(EE_SUBJECT, application.getCertificateFirstEe().getSubject());

        TrustedSubComponent estate = (TrustedSubComponent) trustedComponent.getTrustedSubComponents().get(1);
        EsspDescriptorV01xxFileVersion essp = (EsspDescriptorV01xxFileVersion)
                ((TrustedSubComponentDescriptorV0101) estate.getDescriptor()).getEsspDescriptor();
        assertEquals("0105", essp.getVersion());
        assertEquals("FR", essp.getCountry());
        assertEquals("ACME", essp.getOwner());
        // The trailing space from "Main estate " is not in the expected label.
        assertEquals("Main estate", essp.getEstateLabel());
        // The bytes {1, 2} and {0x0a, 0x0b} are expected as upper-case hex text.
        assertEquals("0102", essp.getEstateOwnerID());
        assertEquals("0A0B", essp.getIngenicoCorporateID());
        // The eight APID bytes give two IDs of eight hex digits each.
        assertEquals(Arrays.asList("00001234", "00005678"), essp.getApplicationProviderIDs());
        assertEquals("hello", essp.getComment());
    }

    @Test
    public void readComponentReadsAComponentFile() throws Exception {
        PlatformComponent platformComponent = (PlatformComponent) TetraPackager.readComponent(
                write("APP.T3A", Fixtures.platformComponent()));
        // The platform name is trimmed here because the descriptor pads it to 15 characters.
        assertEquals("MYAPP", platformComponent.getDescriptor().getMeaningfulName().trim());
        assertEquals(1, platformComponent.getSchemes().length);

        TrustedComponent trustedComponent = (TrustedComponent) TetraPackager.readComponent(
                write("SEC.T3T", Fixtures.trustedComponent()));
        assertNotNull(trustedComponent.getDownloadLstFile());
        assertEquals(2, trustedComponent.getTrustedSubComponents().size());

        TrustedSubComponent subComponent = (TrustedSubComponent) TetraPackager.readComponent(
                write("APP.S3A", Fixtures.subComponent("0101", "1", Fixtures.ascii("SECURE"), Fixtures.CHAIN)));
        // No trim here: the expected value is the 32-byte padded name without its trailing spaces.
        assertEquals("Friendly 1", subComponent.getDescriptor().getMeaningfulName());
        assertEquals(SUB_CA_SUBJECT, subComponent.getCertificateFirstSubCa().getSubject());
        // Only one chain was written, so there is no second end-entity certificate.
        assertTrue(subComponent.getCertificateSecondEe() == null);
    }
}
