package com.evrivo.translation;

import android.webkit.WebView;

/**
 * A target that shows translations in a WebView.
 */
public abstract interface ITranslationTarget
{
    void setupWebView(WebView webView);
}
