package com.evrivo.translation.formatter;

import android.text.SpannableStringBuilder;

/**
 * Holder for a buffer and position tied to one TranslationFormatter.
 */
final class SpannableState {
    int position;
    SpannableStringBuilder buffer;

    final TranslationFormatter formatter;

    SpannableState(TranslationFormatter formatter) {
        this.formatter = formatter;
        this.buffer = new SpannableStringBuilder();
    }
}
