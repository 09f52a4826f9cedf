/*
 * Connects WebView events to TranslateImpl and its page status listener. When a translation or
 * help page finishes, it takes ClientState's current word as the selected item and records the
 * first such word as the initial and pending item. It saves the word to history only at pageIndex
 * 0, for an unstarred word in a non-additional activity. Page starts call onPageLoaded, and link
 * clicks go to handleUrl unless progress is running.
 */
package com.evrivo.translation;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivo.core.ClientState;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.TranslateProgressActivity;

final class TranslateWebViewClient extends WebViewClient {
    final TranslateImpl owner;

    TranslateWebViewClient(TranslateImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    	if (url.startsWith("fake:/translation") || url.startsWith(owner.helpUrl)) {
            WordItem item = ClientState.getCurrentWordItem();

            if (owner.initialItem == null) {
                owner.initialItem = item;
                ClientState.setPendingWordItem(owner.initialItem);
            }

            owner.setSelectedItem(item);

            // The owner's activity must be a TranslateProgressActivity, or this cast throws.
            if (item != null && owner.pageIndex == 0 && !item.isStarred() && !((TranslateProgressActivity)owner.activity).isAdditional()) {
                owner.saveToHistory(item);
            }

            if (owner.pageStatusListener != null) {
                owner.pageStatusListener.onWordChanged(item);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (owner.pageStatusListener != null) {
            owner.pageStatusListener.onPageLoaded();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        TranslateProgressActivity progressTranslate = (TranslateProgressActivity) owner.activity;
        // While progress runs, returning true consumes every click without handling it.
        return progressTranslate.isProgressRunning() ||
                owner.handleUrl(progressTranslate, url);
    }
}
