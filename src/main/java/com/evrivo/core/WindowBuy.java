/*
 * Turns this build's store page into a link, and opens a given link in an app that can view it.
 */
package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Where the full version is bought.
 */
public final class WindowBuy {

    private WindowBuy() {
    }

    /**
     * Utils.getBuyUri picks the store.
     */
    public static String getBuyLink(Context context) {
        return Utils.getBuyUri(context).toString();
    }

    public static void openBuyPage(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
