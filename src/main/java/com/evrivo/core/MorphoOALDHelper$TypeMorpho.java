package com.evrivo.core;

/**
 * Picks which morphology lists to search.
 */
public enum MorphoOALDHelper$TypeMorpho {
        TYPE_INFLECTED_FORMS,
        TYPE_BASE_FORMS
    }
