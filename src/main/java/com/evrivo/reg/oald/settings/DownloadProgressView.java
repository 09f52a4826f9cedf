/*
 * Wraps the download panel of the sound settings screen. It looks up the container, progress bar
 * and status text in the activity's layout and wires the cancel button to CancelDownloadListener.
 * SoundDownloadReceiver feeds progress into updateProgress, and
 * SettingsSoundActivity.setDownloading shows or hides the panel through setDownloadVisible.
 */
package com.evrivo.reg.oald.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrivo.reg.oald.R;

final class DownloadProgressView {
    final SettingsSoundActivity soundActivity;
    Activity activity;
    
    private View container;
    private ProgressBar progressBar;
    private TextView statusText;
    
    public DownloadProgressView(SettingsSoundActivity soundActivity, Activity activity) {
        this.soundActivity = soundActivity;
        this.activity = activity;
        container = activity.findViewById(R.id.container_load_layout);
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        statusText = (TextView) activity.findViewById(R.id.status_text);
        activity.findViewById(R.id.cancel_button).setOnClickListener(new CancelDownloadListener(this, soundActivity));
    }
    
    /**
     * A total of -1 makes the bar indeterminate, and any total of zero or below leaves the status
     * text blank. Otherwise the percentage is computed in long arithmetic: total 2000 and progress
     * 500 give 500*100/2000 = 25, shown as "25%".
     */
    public final void updateProgress(long total, long progress) {
        progressBar.setIndeterminate(total == -1);
        progressBar.setMax((int) total);
        progressBar.setProgress((int) progress);
        String statusMessage;
        if (total <= 0) {
            statusMessage = "";
        } else {
            statusMessage = (progress * 100 / total) + "%";
        }
        statusText.setText(statusMessage);
    }
    
    public final void setDownloadVisible(boolean downloadVisible) {
        container.setVisibility(downloadVisible? View.VISIBLE : View.GONE);
        if (downloadVisible) {
            // Each time the panel is shown, the bar starts reset until the first progress update
            // arrives.
            progressBar.setIndeterminate(true);
            progressBar.setProgress(0);
            statusText.setText("");
            String newSoundData = SettingBaseActivity.getNewSoundData(activity);
            // The base description line is filled only when new sound data has been stored for the
            // activity.
            if (newSoundData != null) {
                String baseInfoText = soundActivity.describeBase(newSoundData);
                TextView baseInfoTextView = (TextView) activity.findViewById(R.id.base_info_text);
                baseInfoTextView.setText(baseInfoText);
            }
        }
    }
}
