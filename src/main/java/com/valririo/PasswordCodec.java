/*
 * Turns the stored password text into bytes in the platform's default charset.
 */
package com.valririo;

/** The mail password stays as stored: decode passes its input through unchanged. */
final class PasswordCodec {
    static byte[] decode(String encoded) {
        return encoded.getBytes();
    }
}
