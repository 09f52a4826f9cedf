package com.evrivo.morphology;

/**
 * A base form of a looked-up word with the names of the forms that lead to it.
 */
public class WordForm {
    public String word;
    public String[] formNames;
    /**
     * getBaseForms leaves this false.
     */
    public boolean translate;
}
