/*
 * A sldException subclass that only passes its code to the parent.
 */
package com.evrivo.engine;

public class sldExceptionInternal extends sldException {
    public sldExceptionInternal(int code) {
        super(code);
    }
}
