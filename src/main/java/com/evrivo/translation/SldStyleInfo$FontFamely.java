package com.evrivo.translation;

/**
 * Constant order follows ordinal position; reordering changes the mapping from numeric values.
 */
public enum SldStyleInfo$FontFamely {
    eFontFamily_SansSerif, eFontFamily_Serif, eFontFamily_Fantasy, eFontFamily_Monospace, eFontFamily_Unknown;
}
