package com.evrivo.translation.formatter;

import android.text.SpannableStringBuilder;

/**
 * Holder for a buffer and text size tied to one TranslationFormatter.
 */
final class SpannableState {
    int textSize;
    SpannableStringBuilder buffer;

    final TranslationFormatter formatter;

    SpannableState(TranslationFormatter formatter) {
        this.formatter = formatter;
        this.buffer = new SpannableStringBuilder();
    }
}
