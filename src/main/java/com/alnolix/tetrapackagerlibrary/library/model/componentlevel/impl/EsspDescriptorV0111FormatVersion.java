/*
 * Parses an ESSP descriptor from a ContentReader sitting just past its four-byte version. It steps
 * back, reads the version, then reads tag-length-value records until it meets an unknown tag or
 * fewer than eight bytes remain. Known tags fill the inherited fields: setName also derives
 * country, owner and estate label, and addApplicationProviderID appends provider IDs.
 */
package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implementation of the ESSP descriptor (format version 0111).
 */
public class EsspDescriptorV0111FormatVersion extends EsspDescriptor {

    public static final String VERSION_MAJOR = "01";
    public static final String VERSION_MINOR = "11";

    public EsspDescriptorV0111FormatVersion() {
    }

    /**
     * Binding happens at once, so the reader must already be four bytes past the descriptor start.
     */
    public EsspDescriptorV0111FormatVersion(final ContentReader contentReader) {
        bindEsspDescriptor(contentReader);
    }

    @Override
    public void bindEsspDescriptor(final ContentReader contentReader) {
        // go back to the beginning of the descriptor
        contentReader.shiftPosition(-VERSION_LENGTH);

        // The descriptor starts with the version of the ESSP.
        setVersion(contentReader.readString(VERSION_LENGTH));

        boolean endReached = false;
        // Each record header takes 8 bytes (4 for the tag, 4 for the length); with fewer left, the
        // loop ends without rewinding.
        while (contentReader.hasNextLength(TLV_TAG_LENGTH + TLV_LEN_LENGTH) && !endReached) {
            final byte[] currentTag = contentReader.readBytes(TLV_TAG_LENGTH);
            final ByteBuffer lengthBuffer = ByteBuffer.wrap(contentReader.readBytes(TLV_LEN_LENGTH));
            lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The length is little-endian: header bytes 0C 00 00 00 give len 12.
            final int len = lengthBuffer.getInt();

            if (Arrays.equals(TAG_ESP2, currentTag)) {
                String currentString = contentReader.readString(len);
                setName(currentString.trim());
            } else if (Arrays.equals(TAG_ESP3, currentTag)) {
                String currentString = contentReader.readHexa(len);
                setEstateOwnerID(currentString);
            } else if (Arrays.equals(TAG_ESP4, currentTag)) {
                String currentString = contentReader.readHexa(len);
                setIngenicoCorporateID(currentString);
            } else if (Arrays.equals(TAG_ESP5, currentTag)) {
                String currentString = contentReader.readHexa(len);
                // This tag may repeat; each occurrence appends to the same list instead of
                // replacing it.
                addApplicationProviderID(currentString);
            } else if (Arrays.equals(TAG_ESP6, currentTag)) {
                String currentString = contentReader.readString(len);
                setComment(currentString.trim());
            } else {
                // Rewinding the 8 header bytes leaves the reader at the start of the unknown
                // record for the caller.
                endReached = true;
                // go back to the beginning of ESPn
                contentReader.shiftPosition(-(TLV_TAG_LENGTH + TLV_LEN_LENGTH));
            }
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public void setName(final String name) {
        this.name = name;

        // name layout: country;owner,estateLabel
        int firstSeparatorPosition = name.indexOf(';');
        // Only a ';' after index 0 counts, so a leading or missing ';' leaves country, owner and
        // estate label as they were. For example, "AB;own,lab" gives "AB", "own" and "lab".
        if (firstSeparatorPosition > 0) {
            setCountry(name.substring(0, firstSeparatorPosition));

            // The ',' is searched from the ';' onward, so earlier commas are ignored; without a
            // later ',' only the country is set.
            int secondSeparatorPosition = name.indexOf(',', firstSeparatorPosition);
            if (secondSeparatorPosition > 0) {
                setOwner(name.substring(firstSeparatorPosition + 1, secondSeparatorPosition));
                setEstateLabel(name.substring((secondSeparatorPosition + 1)));
            }
        }
    }

    public void addApplicationProviderID(final String applicationProviderID) {
        int len = applicationProviderID.length();
        // each APID is 4 bytes, i.e. 8 hex characters
        if (len % 8 != 0) {
            // The check runs before anything is added, so a bad length leaves the list untouched;
            // an empty string passes and adds nothing.
            throw new UnexpectedFormatException("The APID values length must be a multiple of 4 bytes");
        }
        StringBuilder apids = new StringBuilder(applicationProviderID);
        final int subLen = 8;
        // The string is cut into 8-character IDs: "0A0B0C0D11223344" yields "0A0B0C0D" and
        // "11223344". The list is created on the first ID.
        for (int i = 0; i < len; i = i + subLen) {
            if (applicationProviderIDs == null) {
                applicationProviderIDs = new ArrayList<>();
            }
            applicationProviderIDs.add(apids.substring(i, i + subLen));
        }
    }
}
