/*
 * Checkbox handler that copies the new checked state into the DownloadSelectedBase stored as the
 * button's tag, then asks the activity to refresh its state.
 */
package com.evrivo.reg.oald;

import android.widget.CompoundButton;

final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadSelectedActivity activity;

    ItemCheckListener(DownloadSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((DownloadSelectedBase) buttonView.getTag()).selected = isChecked;
        activity.refreshState();
    }
}
