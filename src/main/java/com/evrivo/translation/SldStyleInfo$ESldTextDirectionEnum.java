package com.evrivo.translation;

public enum SldStyleInfo$ESldTextDirectionEnum {
    eTextDirection_LTR,
    eTextDirection_RTL,
    eTextDirection_Unknown;

    /**
     * Only 0 and 1 are known directions; every other value maps to Unknown.
     */
    public static SldStyleInfo$ESldTextDirectionEnum fromValue(int v) {
        switch (v) {
        case ((int) 0):
            return eTextDirection_LTR;
        case ((int) 1):
            return eTextDirection_RTL;
        default:
            return eTextDirection_Unknown;
        }
    }

}
