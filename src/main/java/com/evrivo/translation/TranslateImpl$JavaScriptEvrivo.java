package com.evrivo.translation;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evrivo.core.ThemeManager;
import com.evrivo.core.Utils;

/**
 *
 * Class for operations which must be accessed from javascript
 *
 */
public class TranslateImpl$JavaScriptEvrivo {
    /**
     * Methods here are called from JavaScript on a background thread; work that touches the UI is
     * posted to the main looper.
     */
    final TranslateImpl owner;
    private final String colorCss;
    private final String backgroundCss;
    private Context context;
    private Handler handler;

    public TranslateImpl$JavaScriptEvrivo(TranslateImpl owner, Context context) {
    	this.owner = owner;
        this.context = context;
        handler = new Handler(context.getMainLooper());
        colorCss = toJsRgbaColor( Utils.getHighlightColor(context) );
        backgroundCss = toJsRgbaColor( ThemeManager.getThemeColor(owner.activity) );
    }

    /**
     * Converts 0xAARRGGBB to a CSS rgba string, lowering alpha by 40 first: alpha 255 gives
     * 215/255, about 0.84. Alpha below 40 yields a negative value.
     */
    private String toJsRgbaColor(int color) {
        return "rgba(" + Integer.toString(color >>> 16 & 0xFF) + "," +
                Integer.toString(color >>> 8 & 0xFF) + "," +
                Integer.toString(color  & 0xFF) + "," +
                Float.toString(((color >>> 24) - 40) / 255F)  + ")" ;
    }

    @JavascriptInterface
    public String color() {
        return colorCss;
    }

    @JavascriptInterface
    public String background() {
        return backgroundCss;
    }

    @JavascriptInterface
    public void translate(String str, String alias) {
        handler.post(new TranslateJsRunnable(this, str, alias));
    }

    /**
     * The alias is a one-character prefix followed by a style index; the style's language becomes
     * the lang parameter of the dict link.
     */
    final void translateImpl(String word, String alias) {
        StringBuffer normalized = new StringBuffer();
        SldStyleInfo styleItem = owner.launcher.getDictionary().getStyleInfo().get(Integer.parseInt(alias.substring(1)));
        String languageName = String.valueOf(Utils.reverseBytes(styleItem.getLanguage()));
        // Removes whitespace, punctuation and full-width symbol ranges so only the word's
        // characters go into the lookup.
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            boolean add = true;
            add = add && c != ' ' && c != '\n' && c != '\t';
            add = add && c != '.' && c != ',' && c != '!' && c != '?';
            add = add && c != ';' && c != ':' && c != '(' && c != ')';
            add = add && c != '~' && c != '/' && c != '[' && c != ']';
            add = add && c != '<' && c != '>' && c != (char) 160 && c != 8226;
            add = add && c != 183 && c != 12539 && c != 65440 && c != '\'';
            add = add && c != 8217;

            if (add) {
                add = add && !(c >= 12288 && c <= 12320);
                add = add && !(c >= 65281 && c <= 65295);
                add = add && !(c >= 65306 && c <= 65312);
                add = add && !(c >= 65339 && c <= 65344);
                add = add && !(c >= 65371 && c <= 65381);
                add = add && !(c >= 65504 && c <= 65518);
            }
            if (add) {
                normalized.append(word.charAt(i));
            }
        }
        // Routed through handleUrl exactly like a clicked dict link.
        String str = "dict:/" + owner.launcher.getDictionary().getCurrentDictionaryId()
                + "?lang=" + languageName + "#"
                + normalized.toString();
        owner.handleUrl(owner.activity, str);
    }
}
