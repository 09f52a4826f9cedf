/*
 * A sldException subclass that only passes its code to the parent.
 */
package com.evrivo.engine;

public class sldExceptionResource extends sldException {
    public sldExceptionResource(int code) {
        super(code);
    }
}
