/*
 * Reads a byte array in order through one cursor that starts at zero. Each read copies the
 * requested bytes from the cursor, then moves the cursor past them, so successive reads take
 * consecutive ranges. hasNextLength checks the room left. shiftPosition and setPosition move the
 * cursor directly.
 */
package com.alnolix.tetrapackagerlibrary.library.utils;

/**
 * Utility class to help read byte[] content.
 */
public class ContentReader {
    
    public static final int EOF = -1;
    public static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static final String BOOLEAN_TRUE = "1";

    private class Offset {
        private int position;

        private Offset(final int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setValue(final int newPosition) {
            this.position = newPosition;
        }

        public int shift(final int valueToAdd) {
            this.position += valueToAdd;
            return getPosition();
        }
    }

    private final byte[] content;
    private final int length;
    private final Offset pos;

    public ContentReader(final byte[] content) {
        this.content = content;
        this.length = content.length;
        pos = new Offset(0);
    }

    /**
     * If fewer than lengthToRead bytes remain, arraycopy throws before the shift, so the position
     * is left unchanged.
     */
    public byte[] readBytes(final int lengthToRead) {
        byte[] values = new byte[lengthToRead];
        System.arraycopy(content, pos.getPosition(), values, 0, lengthToRead);
        pos.shift(lengthToRead);
        return values;
    }

    public byte readByte() {
        return readBytes(1)[0];
    }

    public String readHexa(final int lengthToRead) {
        return parseByteToHexString(readBytes(lengthToRead));
    }

    public String readString(final int lengthToRead) {
        // Bytes are decoded with the platform default charset.
        return new String(readBytes(lengthToRead));
    }

    public int shiftPosition(final int valueToAdd) {
        return pos.shift(valueToAdd);
    }

    public int getPosition() {
        return pos.getPosition();
    }
    
    public void setPosition(final int newValue) {
        pos.setValue(newValue);
    }

    public byte[] getContent() {
        return content;
    }

    public int getLength() {
        return length;
    }

    public boolean hasNextLength(final int nextLength) {
        // For example, with length 10 and position 6, nextLength 4 gives true and 5 gives false.
        return length >= pos.getPosition() + nextLength;
    }

    public static String parseByteToHexString(final byte[] values) {
        char[] chars = new char[2 * values.length];
        for (int i = 0; i < values.length; i++) {
            // Masking with 0xF0 before the unsigned shift keeps the index in 0..15 even for
            // negative bytes, so byte -1 becomes "FF".
            chars[2 * i] = HEX[(values[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX[values[i] & 0x0F];
        }
        return new String(chars);
    }
}
