package com.evrivo.core.remote;

import android.view.View;

/**
 * Waits until the translation view of the pending call is laid out, then has ScreenshotSender draw
 * and send it.
 */
final class PictureReadyListener implements View.OnLayoutChangeListener {
    final OpenDictionaryAPIService owner;
    final View view;

    PictureReadyListener(OpenDictionaryAPIService owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed on the first call, so later relayouts never send a second picture.
        v.removeOnLayoutChangeListener(this);
        // Posted rather than run here, so the drawing happens after the layout pass has finished.
        owner.requestHandler.post(new ScreenshotSender(this));
    }
}
