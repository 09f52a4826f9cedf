/*
 * Shows one dictionary picture in a zoomable WebView with no title bar. onCreate reads the "tag"
 * and "url" extras; for tag "img" it computes a scale and loads the HTML that the content
 * formatter builds for that file and scale. computeImageScale takes the third underscore-separated
 * number of the file name and looks up the picture's size in the launcher's dictionary. It then
 * fits the picture to the screen. The back key is swallowed on press and closes the screen on
 * release.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvibex.contentformatter.IHtmlFormatter;
import com.evrivo.core.Launcher;

public class WebImage extends Activity {
    private WebView webView;
    /**
     * The formatter is obtained from ComponentsFactory once, when the activity is constructed.
     */
    private IHtmlFormatter htmlFormatter = ComponentsFactory.getFormatter();

    /**
     * Returns 1.0 unless the name parses and the picture info is usable. Any parsing or lookup
     * exception is printed and also yields 1.0.
     */
    private float computeImageScale(String fileName) {
        float ret = 1.0f;
        Launcher l = ((LaunchApplication) this.getApplicationContext()).getLauncher();
        try {
            String s = Uri.parse(fileName).getPath();
            if (!TextUtils.isEmpty(s)) {
                // The path from Uri.parse may begin with a slash, which is dropped before
                // splitting.
                if (s.startsWith("/")) {
                    s = s.substring(1);
                }
                // strip the extension
                if (s.lastIndexOf('.') > 0) {
                    // Only a dot after the first character counts, so "12_3_45.png" becomes
                    // "12_3_45", while a leading dot is kept.
                    s = s.substring(0, s.lastIndexOf('.'));
                }
                // For example, "12_3_45" splits into 12, 3 and 45, and only 45 is used in the
                // lookup. A name with fewer than three parts, or a non-numeric part, throws and is
                // caught below.
                String[] ids = s.split("_");

                int raw_article_id = Integer.parseInt(ids[0]);
                int raw_page_id = Integer.parseInt(ids[1]);
                int raw_image_id = Integer.parseInt(ids[2]);							

                // All three numbers must be non-negative before the lookup happens.
                if (raw_article_id >= 0 && raw_page_id >= 0 && raw_image_id >= 0)
                {
                    int[] dim = l.getDictionary().getPictureInfo(raw_image_id);
                    // dim[0] must differ from 0xFFFF, and dim[1] and dim[2], divided into screen
                    // width and height below, must be positive so that no division by zero occurs.
                    if (dim != null && dim[0] != 0xFFFF && dim[1] > 0 && dim[2] > 0)
                    {
                        float scaleX = (float) getResources().getDisplayMetrics().widthPixels / dim[1];
                        float scaleY = (float) getResources().getDisplayMetrics().heightPixels / dim[2];
                        // The smaller ratio makes the whole picture fit. For example, a 1080x1920
                        // screen and a 540x480 picture give 2.0 and 4.0, so the scale is 2.0,
                        // which can enlarge the picture.
                        ret = Math.min(scaleX, scaleY);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects it
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image);
        webView = (WebView)findViewById(R.id.image_webview);

        WebSettings webSettings = webView.getSettings();

        // Built-in zoom together with a wide viewport lets the user pinch-zoom the picture.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        Intent intent = getIntent();
        if (intent != null) {
            String tag = intent.getStringExtra("tag");
            StringBuilder sb = new StringBuilder();

            String fileName = intent.getStringExtra("url");
            // Only tag "img" loads content; any other tag leaves the WebView empty.
            if (tag.equals("img")) {
                float computeScale = computeImageScale(fileName);
                // The HTML is loaded as a string with a fixed base URL and UTF-8 encoding, and
                // with no history URL.
                webView.loadDataWithBaseURL("fake:/translation", htmlFormatter.getPicture(fileName, computeScale), "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed here so that only the key release below acts on it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Releasing back closes the picture screen.
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
