package com.evrivo.core.search;

/**
 * A search of text in the list listIndex; the launcher runs it and hands the result back with
 * setResult.
 */
public abstract class SearchQueryAbstract {

    public enum SearchType {
        WILL_CARD, FUZZY, ANAGRAM, SPELLING, FULL_TEXT, NONE
    }

    public final String text;
    public final SearchType type;
    public final int listIndex;

    /**
     * The last result handed in, -1 before any.
     */
    protected int result = -1;

    protected SearchQueryAbstract(String text, SearchType type, int listIndex) {
        this.text = text;
        this.type = type;
        this.listIndex = listIndex;
    }

    public abstract void stop();

    public abstract void setMaxResults(int limit);

    /**
     * Back to the state before any result was handed in.
     */
    public void reset() {
        result = -1;
    }

    /**
     * Keeps the result and passes it on as the result limit, which reports it to the screen.
     */
    public void setResult(int result) {
        this.result = result;
        // The result also becomes the limit. For example, setResult(12) calls setMaxResults(12),
        // and -1 is passed on unchanged.
        setMaxResults(result);
    }
}
