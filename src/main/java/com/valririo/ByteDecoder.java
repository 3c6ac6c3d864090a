/*
 * Returns its argument itself, so callers get back the very array they passed in.
 */
package com.valririo;

/**
 * Decoder of the bundled data files. The data stays as written: the input passes through unchanged.
 */
public final class ByteDecoder {
    public static byte[] decode(byte[] data) {
        return data;
    }
}
