/*
 * Static table indexed by eWordListType ordinal that gives 1 for Dictionary, 2 for AdditionalInfo,
 * 3 for MorphologyInflectionForm, 4 for MorphologyBaseForm and 5 for DictionaryForSearch.
 */
package com.evrivo.core;

import com.evrivo.wrappers.engine.JNIEngine;

final class WordListTypeSwitchMap {

    static final int value[];

    static
    {
        // Sized to the enum's length so every ordinal is a valid index. Types that are not listed,
        // such as RegularSearch, keep 0, and a constant missing at runtime is caught and also
        // leaves 0.
        value = new int[JNIEngine.eWordListType.values().length];
        try
        {
            value[JNIEngine.eWordListType.eWordListType_Dictionary.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            value[JNIEngine.eWordListType.eWordListType_AdditionalInfo.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            value[JNIEngine.eWordListType.eWordListType_MorphologyInflectionForm.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            value[JNIEngine.eWordListType.eWordListType_MorphologyBaseForm.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            value[JNIEngine.eWordListType.eWordListType_DictionaryForSearch.ordinal()] = 5;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
