package com.evrivo.core.loadbase;

public enum BaseManager$BaseType {
    WORDS,
    SOUND,
    MORPHO,
    IMAGE;

    /**
     * The flags are distinct bits so they can be OR-ed into a mask for getBasesByFlags. IMAGE maps
     * to 0.
     */
    public final int getFlag() {
        int res = 0;

        switch (this) {
            case WORDS:
                res = 1;
                break;
            case MORPHO:
                res = 2;
                break;
            case SOUND:
                res = 4;
                break;
            default:
                res = 0;
                break;
        }

        return res;
    }

}
