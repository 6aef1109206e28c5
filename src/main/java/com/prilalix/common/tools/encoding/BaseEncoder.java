/*
 * Skeleton for byte-to-text encoders. encodeStream reads input in line-sized blocks and cuts each
 * block into atoms for the subclass's encodeAtom, calling overridable hooks at the start, before
 * each line, after each full line and at the end. Subclasses supply the atom and line sizes, and
 * encode wraps the whole process for a byte array.
 */
package com.prilalix.common.tools.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BaseEncoder
{
    /**
     * Set by encodeStart and used by encodeLineSuffix; a subclass that overrides encodeStart
     * without setting it gets a NullPointerException at the first line end.
     */
    protected PrintStream out;

    protected abstract void encodeAtom(OutputStream outputStream, byte[] data, int offset, int length)
            throws IOException;

    protected abstract int bytesPerAtom();

    protected abstract int bytesPerLine();

    /**
     * Fills the buffer one byte at a time and returns how many bytes were read before end of
     * stream, so a short count means the input is exhausted.
     */
    protected int readBytes(InputStream inputStream, byte[] buffer)
            throws IOException
    {
        int i;
        for (i = 0; i < buffer.length; i++)
        {
            int b = inputStream.read();
            if (b == -1)
                return i;
            buffer[i] = ((byte)b);
        }
        return buffer.length;
    }

    public String encode(byte[] data)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        try
        {
            encodeStream(inputStream, outputStream);
            // ISO-8859-1 maps each output byte to one char unchanged; any failure is rethrown as
            // an Error.
            return outputStream.toString("8859_1");
        }
        catch (Exception e)
        {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    public void encodeStream(InputStream inputStream, OutputStream outputStream)
            throws IOException
    {
        byte[] buffer = new byte[bytesPerLine()];
        encodeStart(outputStream);
        while (true)
        {
            int count = readBytes(inputStream, buffer);
            // With 57 bytes per line and 3 per atom, 60 input bytes give a line of 19 atoms plus a
            // line break, then a 1-atom line that ends without one. Empty input stops here at
            // once.
            if (count == 0)
                break;
            encodeLinePrefix(outputStream, count);
            for (int offset = 0; offset < count; offset += bytesPerAtom())
                if (offset + bytesPerAtom() <= count)
                    encodeAtom(outputStream, buffer, offset, bytesPerAtom());
                else
                    encodeAtom(outputStream, buffer, offset, count - offset);
            if (count < bytesPerLine())
                break;
            encodeLineSuffix(outputStream);
        }
        encodeEnd(outputStream);
    }

    protected void encodeStart(OutputStream outputStream)
            throws IOException
    {
        this.out = new PrintStream(outputStream);
    }

    protected void encodeEnd(OutputStream outputStream)
            throws IOException
    {
    }

    protected void encodeLinePrefix(OutputStream outputStream, int length)
            throws IOException
    {
    }

    protected void encodeLineSuffix(OutputStream outputStream)
            throws IOException
    {
        this.out.println();
    }
}
