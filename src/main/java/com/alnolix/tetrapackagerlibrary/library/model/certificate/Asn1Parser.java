/*
 * Splits a byte array holding several concatenated ASN.1 objects into one byte array per object,
 * in input order. Bouncy Castle reads each object, and its re-encoded length decides where the
 * next object starts.
 */
package com.alnolix.tetrapackagerlibrary.library.model.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

public class Asn1Parser implements IAsn1Parser {

    @Override
    public byte[][] getMultipleASN1FromByteArray(final byte[] multipleASN1ByteArray, final int expectedSequenceCount) throws IOException {
        ASN1InputStream asn1InputStream = new ASN1InputStream(new ByteArrayInputStream(multipleASN1ByteArray));
        ASN1Primitive asn1Primitive = asn1InputStream.readObject();
        asn1InputStream.close();

        // The caller's count must be at least the number of objects in the input. Slots beyond the
        // objects found stay null.
        byte[][] arrayASN1 = new byte[expectedSequenceCount][];
        int arrayIndex = 0;

        // A null result means nothing was read, as for empty input, and every slot is then left
        // null.
        if (asn1Primitive != null) {
            int startLength;
            arrayASN1[arrayIndex] = asn1Primitive.getEncoded();
            startLength = arrayASN1[arrayIndex].length;

            // Two objects of 10 and 20 bytes give an offset of 10, then 30, which equals the array
            // length and ends the loop. This only lines up if re-encoding gives back each object's
            // original length.
            while (startLength < multipleASN1ByteArray.length) {

                asn1InputStream = new ASN1InputStream(new ByteArrayInputStream(Arrays.copyOfRange(multipleASN1ByteArray, startLength, multipleASN1ByteArray.length)));

                asn1Primitive = asn1InputStream.readObject();
                asn1InputStream.close();
                ++arrayIndex;
                arrayASN1[arrayIndex] = asn1Primitive.getEncoded();

                startLength += arrayASN1[arrayIndex].length;
            }
        }
        return arrayASN1;
    }
}
