package com.evrivo.engine;

/**
 * One resource read from a base; data may be longer than size when the buffer is reused.
 */
public class sldResource {
    /**
     * Only the first size bytes of data are valid.
     */
    public int size;
    public byte[] data;
}
