package com.evrivo.core.loadbase;

public enum BaseManager$ExtType {
    PRC,
    SDC,
    TMP;

    @Override
    public final String toString() {
        // Gives the file extension with its leading dot, so paths are built by direct
        // concatenation.
        String res = null;

        switch (this) {
            case PRC:
                res = ".prc";
                break;
            case SDC:
                res = ".sdc";
                break;
            case TMP:
                res = ".tmp";
                break;
            default:
                res = null;
                break;
        }

        return res;
    }
}
