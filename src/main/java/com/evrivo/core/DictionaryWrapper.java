package com.evrivo.core;

import java.util.List;

/**
 * This is a wrapper to hide differences between a situation with single/two dictionary open.
 * It keeps track of which of the dictionary lists is currently selected in the engine.
 */
public class DictionaryWrapper {

    private List dictIds;
    private int position;
    private DictManager dictionaryManager;

    public DictionaryWrapper(DictManager dictManager) {
        this.dictionaryManager = dictManager;
        dictIds = dictionaryManager.getDictionaryLists();
        position = 0;
    }

    public final void selectPosition() {
        final int id = (Integer) dictIds.get(position);
        dictionaryManager.getPrimaryDictionary().selectDictionary(id);
    }


    public final boolean toggleDirection() {
        // The position flips only when the engine accepted the switch, keeping both in step.
        if (dictionaryManager.getPrimaryDictionary().engine.switchCurrentDirection()) {
            position = position == 0 ? 1 : 0;
            return true;
        }
        return false;
    }

    /**
     * Use for direct access to dictionary.
     */
    public final Dictionary getDictionary() {
        return dictionaryManager.getPrimaryDictionary();
    }

    public final boolean hasMultipleDictionaries() {
        return dictionaryManager.getPrimaryDictionary().hasMultipleDictionaries();
    }
}
