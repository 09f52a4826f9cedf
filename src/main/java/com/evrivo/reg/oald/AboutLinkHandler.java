/*
 * Intercepts link loads in the WebView of an AboutActivity. Links with the http scheme open
 * through WindowBuy.openBuyPage, and mailto links start an e-mail through AboutActivity.sendEmail.
 * Any other link gets the default WebViewClient result.
 */
package com.evrivo.reg.oald;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivo.core.WindowBuy;

final class AboutLinkHandler extends WebViewClient {
    final AboutActivity activity;
    
    AboutLinkHandler(AboutActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean processed;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only the exact scheme "http" is intercepted; https and every other scheme fall through
        // to the default handling.
        if (scheme.equals("http")) {
            WindowBuy.openBuyPage(activity, url);
            processed = true;
        } else if (scheme.equals("mailto")) {
            // The subject is read from the activity's mailInfo on each mailto click.
            String subject = activity.mailInfo.getAboutText(activity);
            AboutActivity.sendEmail(activity, url, subject);
            processed = true;
        } else {
            processed = super.shouldOverrideUrlLoading(view, url);
        }
        return processed;
    }
}
