package com.evrivo.reg.oald;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrivo.core.AboutHelper;

/**
 * The about page of the information tab: the "about.html" asset with the product name, version
 * and registration state filled in.
 */
public class AboutActivity extends BackToMainActivity {
    /**
     * Also gives the subject of mails written from the page's links.
     */
    AboutHelper mailInfo;

    /**
     * Opens a mail program for the mailto url, with text as the subject.
     */
    public static void sendEmail(Activity activity, String url, String text) {
        // ACTION_SENDTO with a mailto url is answered only by mail apps. If none is installed,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_SUBJECT, text);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ((TextView) findViewById(R.id.title)).setText(R.string.info_about);
        WebView webView = (WebView) findViewById(R.id.main_help_webview);
        // Set before the page loads so that every link on it goes through AboutLinkHandler.
        webView.setWebViewClient(new AboutLinkHandler(this));
        // Kept in a field because mail links need its subject after onCreate.
        mailInfo = new AboutHelper(this);
        mailInfo.loadInto(webView, "about.html");
    }
}
