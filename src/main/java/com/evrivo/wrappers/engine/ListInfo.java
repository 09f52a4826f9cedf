/*
 * Abstract read-only view of one word list's counts, type, header words and search kind.
 */
package com.evrivo.wrappers.engine;

public abstract class ListInfo {
    public abstract int getVariantCount();

    public abstract JNIEngine.eWordListType getType();

    public abstract String getWord(int index);

    public abstract int getWordCount();

    public abstract boolean isFullTextSearch();
    
}
