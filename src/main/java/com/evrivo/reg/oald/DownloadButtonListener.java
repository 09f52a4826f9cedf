/*
 * Click handler that forwards every click to DownloadSelectedActivity.openLoadBase, passing the
 * activity it was built with.
 */
package com.evrivo.reg.oald;

import android.view.View;

final class DownloadButtonListener implements View.OnClickListener {
    final DownloadSelectedActivity activity;

    DownloadButtonListener(DownloadSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DownloadSelectedActivity.openLoadBase(activity);
    }
}
