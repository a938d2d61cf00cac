/*
 * Builds the byte arrays that the reading tests feed in: DER certificates loaded from the
 * classpath, fixed-width ASCII descriptors, TLV records and nested TARs. The small helpers (ascii,
 * padded, hex8, littleEndian, cat, tar) are combined into layers: schemes and sub-components, then
 * platform and trusted components, then software, a container and a signed package. Each layer
 * puts the one below it in place unchanged, so a test can swap a single field or offset in an
 * array and feed it to the reader.
 */
package com.alnolix.tetrapackagerlibrary.library;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

/**
 * Builds package inputs in the byte layouts that the descriptor classes read.
 * <p>
 * The certificates under certificates/ were made once with openssl (prime256v1): a sub CA, and an end-entity
 * certificate that it signed, carrying the 1.3.6.1.4.1.25431.5.1 to 5.6 extensions (5.1 = 04:02:00:07,
 * 5.2 = 04:01:02, 5.3 = 04:02:00:2A, 5.4 = 04:04:00:00:12:34, 5.5 = 04:01:0F, 5.6 = 04:12:"http://crl.test/aa").
 */
final class Fixtures {

    /**
     * These run when the class is loaded. A missing resource makes getResource return null, the
     * NPE becomes an IllegalStateException, and the class fails to initialise.
     */
    static final byte[] EE_CERTIFICATE = resource("certificates/ee.der");
    static final byte[] SUB_CA_CERTIFICATE = resource("certificates/subca.der");
    /** Any ASN.1 object stands for a signature. */
    static final byte[] SIGNATURE = {0x04, 0x02, 0x51, 0x52};
    /**
     * One signature followed by the end-entity certificate and the sub CA certificate that signed
     * it. Layouts with two signatures repeat this whole block.
     */
    static final byte[] CHAIN = cat(SIGNATURE, EE_CERTIFICATE, SUB_CA_CERTIFICATE);
    static final byte[] HASHES = ascii("sha256 APP.T3A 0123\n");

    private Fixtures() {
    }

    static byte[] resource(String name) {
        try {
            return Files.readAllBytes(Paths.get(Fixtures.class.getClassLoader().getResource(name).toURI()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] ascii(String value) {
        // ISO-8859-1 maps each char to one byte, so the array length equals the string length,
        // which keeps the fixed-width fields at their sizes.
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] padded(String value, int length) {
        // Left-justifies with trailing spaces: padded("MYAPP", 15) gives MYAPP followed by 10
        // spaces. A longer value is not cut, so it would move every field after it.
        return ascii(String.format("%-" + length + "s", value));
    }

    static byte[] filled(int value, int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    static byte[] hex8(int value) {
        // Eight upper-case hex digits. A negative int prints its two's-complement bits, so
        // hex8(0x80000000) gives "80000000".
        return ascii(String.format("%08X", value));
    }

    static byte[] littleEndian(int value) {
        // Low byte first: littleEndian(4) gives 04 00 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** A TAR of the given (name, content) pairs. */
    static byte[] tar(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TarOutputStream tarOut = new TarOutputStream(out);
        // The arguments must alternate a String name and its byte[] content. An odd count runs
        // past the end of the array.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            String name = (String) namesAndContents[i];
            byte[] content = (byte[]) namesAndContents[i + 1];
            // The name is also the entry name, so "download/SECDOWNLOAD.LST" keeps its folder
            // inside the archive.
            TarEntry entry = new TarEntry(new File(name), name);
            // The size goes in the entry header before the content is written.
            entry.setSize(content.length);
            tarOut.putNextEntry(entry);
            tarOut.write(content, 0, content.length);
        }
        // The archive is closed before its bytes are taken.
        tarOut.close();
        return out.toByteArray();
    }

    /** A .S3S scheme as a platform component carries it: its length (less 32) then the scheme. */
    static byte[] schemeBlob(byte[] signatures) {
        byte[] code = ascii("SCHEMECODE");
        // The scheme header runs 16 bytes of name, 16 of zeros, 17 ASCII bytes, 7 of zeros and
        // five hex8 fields, reaching 96. The 32-byte friendly name, 64 zeros, code and signatures
        // follow.
        byte[] scheme = cat(padded("MYSCHEME.S3S", 16), new byte[16], ascii("0000" + "5" + "54321" + "010203" + "0"),
                new byte[7], hex8(code.length), hex8(0), hex8(0x10), hex8(0x2000), hex8(0x3000),
                padded("Scheme Friendly", 32), new byte[64], code, signatures);
        // The prefix leaves out 32 bytes: a scheme of 202 bytes plus its signatures is announced
        // as that total minus 32.
        return cat(littleEndian(scheme.length - 32), scheme);
    }

    /** A platform component: code, schemes, then the 224-byte descriptor. */
    static byte[] platformComponent(String version, int schemesCount, byte[] schemes) {
        byte[] code = ascii("CODE");
        // The fields sum to 224 bytes: 23 + 15 + 4 + 16 + 6 make 64, five hex8 fields end at 104,
        // and the code address field sits at offset 88. The rest adds 8 + 6 + 10 + 32 + 64.
        byte[] descriptor = cat(ascii(version + "VAR1" + "SN000001" + String.format("%02X", schemesCount) + "    " + "1"),
                padded("MYAPP", 15), ascii("APPT"), padded("FAMILY", 16), ascii("0" + "1" + "BEEF"),
                hex8(code.length), hex8(0), hex8(0x100), hex8(0x1000), hex8(0x2000), new byte[8], ascii(" 0" + "0A" + "03"),
                new byte[10], padded("Platform comment", 32), new byte[64]);
        return cat(code, schemes, descriptor);
    }

    static byte[] platformComponent() {
        // One scheme carrying two signature chains, with descriptor version 0101.
        return platformComponent("0101", 1, schemeBlob(cat(CHAIN, CHAIN)));
    }

    /** A trusted sub-component: the 160-byte descriptor, its body, then the signature and certificates. */
    static byte[] subComponent(String version, String type, byte[] body, byte[] signatures) {
        // The 17 ASCII bytes and 7 zeros end at 24. Five hex8 fields follow (body length, 0, 8,
        // 0x4000, 0x5000), so the last one sits at offset 56. The 32-byte name and 64 zeros close
        // the 160 bytes before the body.
        return cat(ascii(version + type + "00042" + "020100" + "0"), new byte[7], hex8(body.length), hex8(0), hex8(8),
                hex8(0x4000), hex8(0x5000), padded("Friendly " + type, 32), new byte[64], body, signatures);
    }

    static byte[] tlv(String tag, byte[] value) {
        // A 4-character tag, a little-endian length and the value: tlv("ESP6", "hello") gives
        // ESP6, 05 00 00 00, hello.
        return cat(ascii(tag), littleEndian(value.length), value);
    }

    /** An ESSP (.S3E) whose body holds the ESP TLVs. */
    static byte[] essp(String esspVersion, byte[] apids) {
        // ESP1 is written by hand with length 4, so its value is exactly the four-character
        // version.
        byte[] body = cat(ascii("ESP1"), littleEndian(4), ascii(esspVersion), tlv("ESP2", ascii("FR;ACME,Main estate ")),
                tlv("ESP3", new byte[] {1, 2}), tlv("ESP4", new byte[] {0x0a, 0x0b}), tlv("ESP5", apids),
                tlv("ESP6", ascii("hello")));
        return subComponent("0101", "4", body, CHAIN);
    }

    static byte[] trustedComponent() throws IOException {
        // The files the trusted component holds: a download list kept in a folder, one secure
        // application, and one ESSP with two 4-byte provider IDs.
        return tar("download/SECDOWNLOAD.LST", ascii("list\n"), "APP.S3A", subComponent("0101", "1", ascii("SECURE"), CHAIN),
                "EST.S3E", essp("0105", new byte[] {0, 0, 0x12, 0x34, 0, 0, 0x56, 0x78}));
    }

    static byte[] software() throws IOException {
        return tar("APP.T3A", platformComponent(), "SEC.T3T", trustedComponent());
    }

    static byte[] container(byte[] software) throws IOException {
        // The container's four entries: the software TAR, its hashes, an information TAR with
        // three files, and that TAR's hashes.
        return tar("pkg.tar", software, "pkg.hashes", HASHES,
                "pkginfo.tar", tar(".depend", ascii("dep"), ".t3desc", ascii("desc"), ".needed", ascii("need")),
                "pkginfo.hashes", ascii("sha256 .depend 42\n"));
    }

    /** The 236-byte signed package descriptor, then two signatures with their certificates. */
    static byte[] signedDescriptor(String version, String packageVersion, String packageType) {
        // 21 + 15 + 8 bytes then three 64-byte blocks make 236. The second block, filled with 2,
        // is read as the hash of the package hashes.
        return cat(ascii(version + "250" + "01" + "12345" + packageVersion + " "), padded("MYFAMILY", 15),
                ascii("   " + packageType + "CAFE"), filled(1, 64), filled(2, 64), filled(3, 64), CHAIN, CHAIN);
    }

    static byte[] softwarePackage() throws IOException {
        // The signed descriptor first, then the container, each under its own entry.
        return tar("APP.d3s", signedDescriptor("0101", "010203", "A"), "APP.pkg", container(software()));
    }
}
