package com.alnolix.tetrapackagerlibrary.library.model.certificate;

import java.io.IOException;

/**
 * Contract that returns an array of byte arrays from one byte array and a count.
 */
public interface IAsn1Parser {
    byte[][] getMultipleASN1FromByteArray(final byte[] multipleASN1ByteArray, final int sequenceCount)throws IOException;
}
