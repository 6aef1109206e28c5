/*
 * Supplies the Base64 alphabet, atom size and line length to BaseEncoder, and turns each group of
 * up to three bytes into four output characters.
 */
package com.prilalix.common.tools.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 encoder: each 3-byte atom becomes 4 characters, a short last atom is padded with '=',
 * and lines hold 57 bytes (76 characters).
 */
public class ByteEncoder extends BaseEncoder
{
    /**
     * Index i holds the output character for the 6-bit value i.
     */
    private static final char[] PEM_ARRAY = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };

    protected int bytesPerAtom()
    {
        return 3;
    }

    protected int bytesPerLine()
    {
        return 57;
    }

    protected void encodeAtom(OutputStream outputStream, byte[] data, int offset, int length)
            throws IOException
    {
        // "& 0xff" turns the signed byte into 0..255; a missing second or third byte counts as 0.
        // Example "Man": 77, 97, 110 give indexes 19, 22, 5, 46 and write "TWFu"; a lone "M" gives
        // "TQ==".
        int a = data[offset] & 0xff;
        int b = length > 1 ? data[offset + 1] & 0xff : 0;
        int c = length > 2 ? data[offset + 2] & 0xff : 0;
        outputStream.write(PEM_ARRAY[a >>> 2]);
        outputStream.write(PEM_ARRAY[((a << 4) & 0x30) | (b >>> 4)]);
        outputStream.write(length > 1 ? PEM_ARRAY[((b << 2) & 0x3c) | (c >>> 6)] : '=');
        outputStream.write(length > 2 ? PEM_ARRAY[c & 0x3f] : '=');
    }
}
