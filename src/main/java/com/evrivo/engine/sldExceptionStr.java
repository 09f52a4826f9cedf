/*
 * A sldException subclass that only passes its code to the parent.
 */
package com.evrivo.engine;

public class sldExceptionStr extends sldException {
    public sldExceptionStr(int code) {
        super(code);
    }
}
