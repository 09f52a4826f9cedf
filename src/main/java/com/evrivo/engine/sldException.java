package com.evrivo.engine;

/**
 * Error of the dictionary engine; the code tells what went wrong.
 */
public class sldException extends Exception {
    private final int code;

    public sldException(int code) {
        // The message holds only the code, for example "sld error 516".
        super("sld error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
