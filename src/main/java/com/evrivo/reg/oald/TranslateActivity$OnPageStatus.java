package com.evrivo.reg.oald;

import com.evrivo.core.WordItem;

/**
 * Callbacks from the translator about page loading and about the word shown.
 */
public interface TranslateActivity$OnPageStatus{
	abstract public void onPageLoaded();
    abstract public void onPageError();
	abstract public void onWordChanged(WordItem item);
}
