/*
 * Declares one lookup that turns a word into its base WordForm entries.
 */
package com.evrivo.morphology;

public interface IMorphology {
    WordForm[] getBaseForms(String word);
}
