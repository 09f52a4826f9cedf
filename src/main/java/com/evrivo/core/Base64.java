package com.evrivo.core;

import java.io.IOException;

/**
 * Base64 without line breaks, on top of android.util.Base64; text that is not Base64 is an
 * IOException.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP gives one line with no trailing newline, so the result can be stored or compared
        // as a plain string.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws IOException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Only the message is kept, so callers treat text that is not Base64 like any other
            // read failure.
            throw new IOException(e.getMessage());
        }
    }
}
