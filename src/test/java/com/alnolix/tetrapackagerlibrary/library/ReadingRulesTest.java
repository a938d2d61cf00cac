/*
 * Checks the rules the readers enforce or follow on odd input: unhandled descriptor versions,
 * unexpected files, malformed versions and package types, and APID lengths that are not whole
 * 4-byte values. Other tests check cases that are read without failing: a scheme that runs past
 * the binary, addresses with the top bit set, nested T3D archives, and ESSP and scheme types
 * chosen by version or file name. Inputs come from Fixtures, sometimes patched at fixed offsets.
 * Component files are written to a temporary folder, because the reader works from a file.
 * Packages are read from memory streams.
 */
package com.alnolix.tetrapackagerlibrary.library;

import static com.alnolix.tetrapackagerlibrary.library.Fixtures.CHAIN;
import static com.alnolix.tetrapackagerlibrary.library.Fixtures.ascii;
import static com.alnolix.tetrapackagerlibrary.library.Fixtures.cat;
import static com.alnolix.tetrapackagerlibrary.library.Fixtures.essp;
import static com.alnolix.tetrapackagerlibrary.library.Fixtures.tar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.Version;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.CertificateInformation;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IEsspDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.EsspDescriptorV0111FormatVersion;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Software;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent.TrustedComponentType;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.utils.CertificateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.function.ThrowingRunnable;

/**
 * The rules that reading rests on.
 */
public class ReadingRulesTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file name is kept as given, because the reader uses it: for example the .S3S,
     * .S3S.mockup and .S3N endings give different scheme types.
     */
    private Object readComponent(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return TetraPackager.readComponent(file);
    }

    private static void assertFails(Class<? extends Throwable> type, String message, ThrowingRunnable reading) {
        // assertThrows also accepts a subclass of type, and the message must then match exactly.
        assertEquals(message, assertThrows(type, reading).getMessage());
    }

    /**
     * The reading is wrapped so that it runs inside assertThrows rather than when the argument is
     * built.
     */
    private static ThrowingRunnable readingPackage(final byte[] softwarePackage) {
        return new ThrowingRunnable() {
            @Override
            public void run() {
                TetraPackager.readSoftwarePackage(new ByteArrayInputStream(softwarePackage));
            }
        };
    }

    private ThrowingRunnable readingComponent(final String name, final byte[] content) {
        return new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                readComponent(name, content);
            }
        };
    }

    @Test
    public void unhandledDescriptorVersionsAreRejected() throws Exception {
        // The package holds only its signed descriptor. The descriptor version is rejected before
        // any container is needed.
        assertFails(TetraPackagerException.class, "This descriptor version of the signed descriptor is not handled",
                readingPackage(tar("APP.d3s", Fixtures.signedDescriptor("0102", "010203", "A"))));
        assertFails(TetraPackagerException.class, "This descriptor version of the platform component is not handled",
                readingComponent("APP.T3A", Fixtures.platformComponent("0102", 0, new byte[0])));
        assertFails(TetraPackagerException.class, "This descriptor version of the trusted component is not handled",
                readingComponent("APP.S3A", Fixtures.subComponent("0102", "1", ascii("SECURE"), CHAIN)));
    }

    @Test
    public void unexpectedFilesInAPackageOrAContainerAreRejected() throws Exception {
        assertFails(UnexpectedFormatException.class, "Unexpected file found: README.txt",
                readingPackage(tar("README.txt", ascii("hello"))));
        // The container is rejected for extra.bin even though a valid pkg.hashes comes first.
        assertFails(UnexpectedFormatException.class, "Unexpected file found: extra.bin",
                readingPackage(tar("APP.pkg", tar("pkg.hashes", Fixtures.HASHES, "extra.bin", ascii("x")))));
    }

    @Test
    public void malformedVersionsAndPackageTypesAreRejected() throws Exception {
        // A six-character version with a letter in it gets the "decimal values" message. A
        // four-character version, as in new Version("0102") below, gets the "form MMmmpp" message.
        assertFails(UnexpectedFormatException.class, "The version must contains decimal values in the form MMmmpp",
                readingPackage(tar("APP.d3s", Fixtures.signedDescriptor("0101", "01a203", "A"))));
        assertFails(UnexpectedFormatException.class, "Incorrect package type: Z",
                readingPackage(tar("APP.d3s", Fixtures.signedDescriptor("0101", "010203", "Z"))));
        assertFails(UnexpectedFormatException.class, "The version must be in the form MMmmpp", new ThrowingRunnable() {
            @Override
            public void run() {
                new Version("0102");
            }
        });
    }

    @Test
    public void aSchemeRunningPastTheBinaryIsNotSet() throws Exception {
        byte[] scheme = Fixtures.schemeBlob(CHAIN);
        // Only the 4-byte length prefix is replaced, with 1 << 20 = 1048576 bytes, far more than
        // the data that follows. The scheme bytes are left as they were.
        byte[] tooLong = cat(Fixtures.littleEndian(1 << 20), Arrays.copyOfRange(scheme, 4, scheme.length));
        PlatformComponent component = (PlatformComponent) readComponent("APP.T3A",
                Fixtures.platformComponent("0101", 1, tooLong));

        // The descriptor is still read and the schemes come back null, so an over-long scheme does
        // not fail the component.
        assertNotNull(component.getDescriptor());
        assertNull(component.getSchemes());
    }

    @Test
    public void addressesFromTheUpperHalfOfTheMemoryAreRead() throws Exception {
        byte[] platform = Fixtures.platformComponent();
        // Offset 88 in the trailing 224-byte descriptor is the field that
        // readSoftwareReadsEachComponent reads as code address 0x1000. Here it is set to 80000000.
        System.arraycopy(Fixtures.hex8(0x80000000), 0, platform, platform.length - 224 + 88, 8);
        PlatformComponent component = (PlatformComponent) readComponent("APP.T3A", platform);
        // 0x80000000 as an int is -2147483648, so the expected value is the same 32 bits kept as a
        // signed Integer.
        assertEquals(Integer.valueOf(0x80000000),
                ((PlatformComponentDescriptorV0101) component.getDescriptor()).getCodeAddress());

        byte[] secure = Fixtures.subComponent("0101", "1", ascii("SECURE"), CHAIN);
        // Offset 56 is the fifth hex8 field of the 160-byte descriptor, first written as 0x5000.
        System.arraycopy(Fixtures.hex8(0xC0000000), 0, secure, 56, 8);
        TrustedSubComponent subComponent = (TrustedSubComponent) readComponent("APP.S3A", secure);
        assertEquals(0xC0000000, ((TrustedSubComponentDescriptorV0101) subComponent.getDescriptor()).getDataAddress());
    }

    @Test
    public void theComponentsOfANestedT3dJoinTheSoftware() throws Exception {
        Software software = TetraPackager.readSoftware(new ByteArrayInputStream(
                tar("APP.T3A", Fixtures.platformComponent(), "DATA.T3D", tar("INNER.T3P", Fixtures.platformComponent()))));

        // The inner component is listed after the T3D that holds it, in one flat list.
        assertEquals(Arrays.asList("APP.T3A", "DATA.T3D", "INNER.T3P"),
                TetraPackagerTest.names(software.getTeliumComponents()));
        PlatformComponent inner = (PlatformComponent) software.getTeliumComponents().get(2);
        // The list name is INNER.T3P, while the descriptor's own name stays the MYAPP from the
        // fixture.
        assertEquals("MYAPP", inner.getDescriptor().getMeaningfulName().trim());
    }

    @Test
    public void theEsspVersionChoosesItsDescriptor() throws Exception {
        // Version 0111 picks EsspDescriptorV0111FormatVersion. The owner ACME comes from the text
        // between ';' and ',' in "FR;ACME,Main estate ".
        TrustedSubComponent estate = (TrustedSubComponent) readComponent("EST.S3E", essp("0111", new byte[4]));
        IEsspDescriptor descriptor = ((TrustedSubComponentDescriptorV0101) estate.getDescriptor()).getEsspDescriptor();
        assertTrue(descriptor instanceof EsspDescriptorV0111FormatVersion);
        assertEquals("ACME", ((EsspDescriptorV0111FormatVersion) descriptor).getOwner());

        estate = (TrustedSubComponent) readComponent("EST.S3E", essp("0211", new byte[4]));
        // Version 0211 gives a null ESSP descriptor instead of an exception.
        assertNull(((TrustedSubComponentDescriptorV0101) estate.getDescriptor()).getEsspDescriptor());
    }

    @Test
    public void applicationProviderIdsMustBeWholeFourByteValues() throws Exception {
        assertFails(UnexpectedFormatException.class, "The APID values length must be a multiple of 4 bytes",
                readingComponent("EST.S3E", essp("0105", new byte[6])));
    }

    @Test
    public void theFileNameChoosesTheSchemeTypeAndItsSignatureCount() throws Exception {
        // Two chains, so the S3S types can carry a second signature.
        byte[] twoSignatures = cat(CHAIN, CHAIN);
        TrustedSubComponent signed = (TrustedSubComponent) readComponent("SCH.S3S",
                Fixtures.subComponent("0101", "5", ascii("SCHEME"), twoSignatures));
        TrustedSubComponent mockup = (TrustedSubComponent) readComponent("SCH.S3S.mockup",
                Fixtures.subComponent("0101", "5", ascii("SCHEME"), twoSignatures));
        // The S3N file gets only one chain.
        TrustedSubComponent nested = (TrustedSubComponent) readComponent("SCH.S3N",
                Fixtures.subComponent("0101", "5", ascii("SCHEME"), CHAIN));

        assertEquals(TrustedComponentType.SIGNED_SCHEME, typeOf(signed));
        // A signed scheme keeps its second sub CA certificate, and the mockup below keeps its
        // second end-entity certificate.
        assertEquals(TetraPackagerTest.SUB_CA_SUBJECT, signed.getCertificateSecondSubCa().getSubject());
        assertEquals(TrustedComponentType.MOCKUP_SCHEME, typeOf(mockup));
        assertEquals(TetraPackagerTest.EE_SUBJECT, mockup.getCertificateSecondEe().getSubject());
        assertEquals(TrustedComponentType.NESTED_SCHEME, typeOf(nested));
        // With a single chain there is no second end-entity certificate.
        assertNull(nested.getCertificateSecondEe());
    }

    private static TrustedComponentType typeOf(TrustedSubComponent component) {
        return ((TrustedSubComponentDescriptorV0101) component.getDescriptor()).getTrustedComponentType();
    }

    @Test
    public void certificateExtensionsAreReadWhenPresent() {
        // The values checked below are the extension contents listed in Fixtures, without their 04
        // tag and length bytes.
        CertificateInformation ee = CertificateUtils.buildCertificateInformation(
                CertificateUtils.buildX509Certificate(Fixtures.EE_CERTIFICATE));
        assertEquals(TetraPackagerTest.EE_SUBJECT, ee.getSubject());
        assertEquals(TetraPackagerTest.SUB_CA_SUBJECT, ee.getIssuer());
        assertEquals("SHA256withECDSA", ee.getPublicKeyAlgo());
        assertArrayEquals(new byte[] {0x00, 0x07}, ee.getFuseBitNumber());
        assertArrayEquals(new byte[] {0x02}, ee.getSignatureUsage());
        assertArrayEquals(new byte[] {0x00, 0x2A}, ee.getAsid());
        assertArrayEquals(new byte[] {0x00, 0x00, 0x12, 0x34}, ee.getApid());
        assertArrayEquals(new byte[] {0x0F}, ee.getAccessRights());
        assertEquals("http://crl.test/aa", ee.getCrlDistributionUrl());

        CertificateInformation subCa = CertificateUtils.buildCertificateInformation(
                CertificateUtils.buildX509Certificate(Fixtures.SUB_CA_CERTIFICATE));
        // The sub CA certificate has none of these extensions, so each getter returns null rather
        // than an empty array.
        assertNull(subCa.getFuseBitNumber());
        assertNull(subCa.getApid());
        assertNull(subCa.getCrlDistributionUrl());
    }
}
