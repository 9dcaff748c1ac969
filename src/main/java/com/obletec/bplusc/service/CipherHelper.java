/*
 * Inflates a zlib stream in 4096-byte steps into a growing buffer. Each call makes its own
 * Inflater, so the shared instance keeps no state between calls.
 */
package com.obletec.bplusc.service;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Unpacks the compressed contents of a packed book (zlib).
 */
public class CipherHelper {
    private static final CipherHelper instance = new CipherHelper();

    public static CipherHelper getInstance() {
        return instance;
    }

    /** The inflated bytes; none when data is no complete zlib stream. */
    public byte[] unpack(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // A step that yields nothing while the inflater wants more input or a preset
                // dictionary means the stream is cut short or unreadable; returning here stops an
                // endless loop.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return new byte[0];
                }
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return new byte[0];
        } finally {
            // Runs on every return, the early ones included, and releases the inflater's
            // resources.
            inflater.end();
        }
    }
}
