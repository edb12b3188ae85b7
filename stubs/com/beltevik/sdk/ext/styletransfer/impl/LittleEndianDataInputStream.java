/*
 * Stand-in for com.beltevik.sdk.ext.styletransfer.impl.LittleEndianDataInputStream, part of the 3D capture SDK that
 * no registry serves: input stream that reads numbers stored with the least significant byte first, as the style
 * network files store their weights.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads numbers stored with the least significant byte first, as the style
 * network files store their weights.
 */
public class LittleEndianDataInputStream extends FilterInputStream {
    private final DataInputStream dataInput;

    /**
     * Creates the stream over another stream.
     *
     * @param in the stream read from
     */
    public LittleEndianDataInputStream(InputStream in) {
        super(in);
        this.dataInput = new DataInputStream(in);
    }

    /**
     * Reads a little-endian int.
     *
     * @return the int
     * @throws IOException when the stream ends or fails
     */
    public int readInt() throws IOException {
        return Integer.reverseBytes(dataInput.readInt());
    }

    /**
     * Reads a little-endian float.
     *
     * @return the float
     * @throws IOException when the stream ends or fails
     */
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
