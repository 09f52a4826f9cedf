package com.evrivo.engine;

/**
 * Header texts of a base; id 7 is the English name of its language.
 */
public interface IDictionaryInfo {
    /**
     * Both morphology implementations ignore index and return null when they have no text.
     */
    String getText(int index, int id);
}
