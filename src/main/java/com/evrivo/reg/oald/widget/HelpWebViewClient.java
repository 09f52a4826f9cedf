package com.evrivo.reg.oald.widget;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links of the help page open outside the dialog; anchors within the page stay in it.
 */
final class HelpWebViewClient extends WebViewClient {
    final HelpDialog dialog;

    HelpWebViewClient(HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Only about: urls load inside the view.
        if ("about".equals(uri.getScheme())) {
            return false;
        }
        // Every other scheme goes to another app. If none handles it, ActivityNotFoundException
        // reaches the WebView.
        dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
