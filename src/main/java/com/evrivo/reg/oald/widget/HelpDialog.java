/*
 * Shows the help page full-screen in a dialog with no title bar. It fills the main layout, sets
 * the title to the help string, and loads "help.html" through AboutHelper into a WebView that runs
 * JavaScript and sends its navigation to HelpWebViewClient.
 */
package com.evrivo.reg.oald.widget;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrivo.reg.oald.R;
import com.evrivo.core.AboutHelper;

public class HelpDialog extends Dialog {
    public HelpDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.main);
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.help);
        
        WebView webview = (WebView)findViewById(R.id.main_help_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new HelpWebViewClient(this));
        
        AboutHelper helper = new AboutHelper(getContext());
        helper.loadInto(webview, "help.html");
    }
}
