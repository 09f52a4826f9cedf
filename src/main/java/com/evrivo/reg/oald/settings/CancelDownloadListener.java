/*
 * Handles the cancel button of the download panel. It sends a start request with a "cancel" extra
 * to BaseLoaderService, then takes the sound settings screen out of the downloading state.
 */
package com.evrivo.reg.oald.settings;

import android.content.Intent;
import android.view.View;

import com.evrivo.core.loadbase.BaseLoaderService;

final class CancelDownloadListener implements View.OnClickListener {
    final DownloadProgressView progressView;
    final SettingsSoundActivity soundActivity;

    CancelDownloadListener(DownloadProgressView downloadProgressView, SettingsSoundActivity settingsSoundActivity) {
        progressView = downloadProgressView;
        soundActivity = settingsSoundActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent(progressView.activity, BaseLoaderService.class);
        i.putExtra("cancel", true);
        progressView.activity.startService(i);
        // The screen's controls are enabled again at once, without waiting for the service to
        // confirm the cancel.
        progressView.soundActivity.setDownloading(false);
    }
}
