/*
 * Runnable that invalidates the web view and then requests a new layout pass.
 */
package com.evrivo.core;

import android.webkit.WebView;

final class WebViewRefresher implements Runnable {

    WebViewRefresher(WebView webView) {
        this.webView = webView;
    }

    public final void run() {
        webView.invalidate();
        webView.requestLayout();
    }

    final WebView webView;
}
