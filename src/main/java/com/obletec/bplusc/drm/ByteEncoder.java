/*
 * Turns bytes into Base64 text on a single line with no line breaks, and back again. A malformed
 * string on decode comes out as a checked IOException instead of the platform's
 * IllegalArgumentException.
 */
package com.obletec.bplusc.drm;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text for binary values (tokens, digests, ciphertext).
 */
public class ByteEncoder {

    public static String encode(byte[] data, int offset, int length) {
        return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
