package com.evrivo.translation;

/**
 * Constant order follows ordinal position; reordering changes the mapping from numeric values.
 */
public enum SldStyleInfo$FontName {
    eFontName_DejaVu_Sans, eFontName_Lucida_Sans, eFontName_Verdana, eFontName_Georgia, eFontName_HelveticaNeueLT_Std, eFontName_DejaVu_Serif, eFontName_Helvetica, eFontName_Unknown;
}
