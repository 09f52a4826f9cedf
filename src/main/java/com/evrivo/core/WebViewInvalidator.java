/*
 * Runnable that redraws the web view and then asks for a new layout pass.
 */
package com.evrivo.core;

import android.webkit.WebView;

final class WebViewInvalidator implements Runnable
{

    WebViewInvalidator(WebView webView)
    {
        this.webView = webView;
    }

    public final void run()
    {
        webView.invalidate();
        webView.requestLayout();
    }

    final WebView webView;
}
