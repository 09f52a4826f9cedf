package com.evrivo.translation;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Character and picture helpers of the article formatters.
 */
public final class TranslationUtils {

    private TranslationUtils() {
    }

    /**
     * True for marks that combine with the character before them, such as accents and stress
     * marks.
     */
    public static boolean isCombiningChar(char c) {
        int type = Character.getType(c);
        // For example, U+0301 (combining acute) is a non-spacing mark, so the result is true.
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK;
    }

    /**
     * The bitmap as PNG in Base64 on one line, for a "data:image/png;base64," source.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the data URI on one line; the default flags insert line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
