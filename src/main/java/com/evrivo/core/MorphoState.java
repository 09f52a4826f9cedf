/*
 * Holds morphology data for a word: its text, base id, word forms and flags. The base and form
 * indexes start at -1, the value lookUpWord in Launcher resets baseIndex to.
 */
package com.evrivo.core;

import com.evrivo.morphology.WordForm;

public class MorphoState {
    int baseId;
    int baseIndex  = -1;
    public WordForm[] forms;
    int formIndex  = -1;
    boolean isBase;
    boolean pending;
    boolean ready;
    String text;

    protected MorphoState() {
    }

    public MorphoState(String text, int baseId, boolean isBase) {
        this.text = text;
        this.baseId = baseId;
        this.isBase = isBase;
    }
}
