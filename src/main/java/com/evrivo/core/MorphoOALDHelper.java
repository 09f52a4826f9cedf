/*
 * Finds inflected or base forms of a word through the launcher's secondary dictionary. The first
 * morphology list of the requested kind is full-text searched for the word. The first
 * regular-search list that then holds words is left selected and read for its word texts. The
 * launcher comes from the application object and must already have loaded its dictionary manager.
 * The forms lookups never return an empty list, because they fall back to the input word.
 */
package com.evrivo.core;

import android.content.Context;
import android.util.Log;

import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.ArrayList;
import java.util.List;

public class MorphoOALDHelper {

    private Launcher launcher;

    public MorphoOALDHelper(Context context) {
        this.launcher = ((LaunchApplication) context.getApplicationContext()).getLauncher();
    }


    private Dictionary findDictionary(String word, TypeMorpho typeMorpho) {
        // Without a loaded manager the failure is logged and null is returned.
        if (launcher.getDictManager() == null) {
            Log.wtf("OALD", "Launcher is not initialized. Dictionary manager is not set.", new NullPointerException());
            return null;
        } else {
            List foundList;
            switch (typeMorpho) {
                case TYPE_INFLECTED_FORMS:
                    foundList = launcher.getDictManager().getInflectionFormLists();
                    break;
                case TYPE_BASE_FORMS:
                    foundList = launcher.getDictManager().getBaseFormLists();
                    break;
                default:
                    foundList = null;
                    break;
            }

            if (foundList == null || foundList.isEmpty()) {
                return null;
            }

            // Only the first list of the requested kind is searched.
            int id = ((Integer) foundList.get(0)).intValue();
            Dictionary dictionary = launcher.getDictManager().getSecondaryDictionary();

            if (dictionary == null) {
                Log.wtf("OALD", "Why help dictionary is null", new NullPointerException());
                return null;
            }

            // The search result is then looked for across all lists: the first regular-search list
            // with at least one word is returned still selected. If there is none, the result is
            // null.
            dictionary.resetSearch();
            dictionary.selectDictionary(id);
            dictionary.doFullTextSearch(word);

            int engineCount = dictionary.getListCount();
            for (int i = 0; i < engineCount; i++) {
                dictionary.selectDictionary(i);

                if (dictionary.getCurrentListInfo().getType() != JNIEngine.eWordListType.eWordListType_RegularSearch) {
                    continue;
                }

                if (dictionary.getWordCount() > 0) {
                    return dictionary;
                }
            }

            return null;
        }
    }


    private List findForms(String word, TypeMorpho typeMorpho) {
        // The word itself is the fallback, so the list always holds at least one entry.
        List formList = new ArrayList(5);

        Dictionary dictionary = findDictionary(word, typeMorpho);
        if (dictionary != null) {
            for (int i = 0; i < dictionary.getWordCount(); i++) {
                formList.add(dictionary.getWordText(i));
            }
        }

        if (formList.isEmpty())
            formList.add(word);

        return formList;
    }


    public final List getInflectedForms(String word) {
        return findForms(word, TypeMorpho.TYPE_INFLECTED_FORMS);
    }


    /**
     * Returns the first form whose compareNormalized result against the input is nonzero. If no
     * form matches or no dictionary is found, the input word is returned.
     */
    public final String getMatchingForm(String word) {
        Dictionary dictionary = findDictionary(word, TypeMorpho.TYPE_INFLECTED_FORMS);
        if (dictionary != null) {
            for (int i = 0; i < dictionary.getWordCount(); i++) {
                String textForm = dictionary.getWordText(i);
                if (dictionary.compareNormalized(word, textForm) != 0) {
                    word = textForm;
                    return word;
                }
            }
        }

        return word;
    }

    public final List getBaseForms(String word) {
        return findForms(word, TypeMorpho.TYPE_BASE_FORMS);
    }

    public enum TypeMorpho {
        TYPE_INFLECTED_FORMS,
        TYPE_BASE_FORMS
    }
}
