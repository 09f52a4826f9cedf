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
    private int lastId = -1;
    private boolean changed;

    public DictionaryWrapper(DictManager dictManager) {
        this.dictionaryManager = dictManager;
        dictIds = dictionaryManager.getDictionaryLists();
        position = 0;
    }

    /**
     * Selects the list at the current position in the engine and notes whether it differs from
     * the one the previous refresh selected.
     */
    public final void refresh() {
        final int id = (Integer) dictIds.get(position);
        dictionaryManager.getPrimaryDictionary().selectDictionary(id);
        changed = id != lastId;
        lastId = id;
    }

    public final boolean hasChanged() {
        return changed;
    }

    public final boolean isReady() {
        return !dictIds.isEmpty();
    }

    /**
     * Drops the engine's search results, so the next search starts from the dictionary lists.
     */
    public final void clear() {
        getDictionary().resetSearch();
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
