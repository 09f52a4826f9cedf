/*
 * Wraps a native morphology library. loadLibrary loads it from a file path at most once per
 * process, open binds an instance to a dictionary file at a byte offset, and the other natives
 * query variants, base forms and header fields until close.
 */
package com.evrivo.morphology.jni;

import java.util.HashSet;

public class Native {
    private static boolean libraryLoaded = false;
    public static void loadLibrary(String path) {
        if (!Native.libraryLoaded) {
            System.load(path);
            // Set only after System.load returns, so a load that throws leaves the flag false and
            // can be tried again.
            Native.libraryLoaded = true;
        }
    }

    private long morphoPtr;

    public native int open(String dictDirectory, String fileName, long offset);

    public native void close();

    public native HashSet getVariants(String word);

    public native String[] getBaseForms(String word);

    public native boolean morphoformsTestWord(String word, Object pattern);

    public final String getHeader(int id) {
        String result;
        // Ids 3 and 4 are integer headers turned into text; every other id is read as a string, so
        // if getHeaderInt(3) gives 42, getHeader(3) returns "42".
        if (id == 3 || id == 4) {
            result = String.valueOf(Native.this.getHeaderInt(id));
        } else {
            result = Native.this.getHeaderString(id);
        }
        return result;
    }

    public native String getHeaderString(int id);

    public native int getHeaderInt(int id);
}
