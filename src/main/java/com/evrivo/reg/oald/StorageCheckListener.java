/*
 * Radio handler that maps the checked button's id to a storage choice on the activity and then
 * recalculates sizes.
 */
package com.evrivo.reg.oald;

import android.widget.CompoundButton;

final class StorageCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadSelectedActivity activity;

    StorageCheckListener(DownloadSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so only the button being turned on sets the storage.
        if (isChecked) {
            if (buttonView.getId() == DownloadSelectedActivity.Storage.EXTERNAL.getRadioId()) {
                activity.storage = DownloadSelectedActivity.Storage.EXTERNAL;
            } else if (buttonView.getId() == DownloadSelectedActivity.Storage.INTERNAL.getRadioId()) {
                activity.storage = DownloadSelectedActivity.Storage.INTERNAL;
            } else {
                activity.storage = DownloadSelectedActivity.Storage.INTERNAL_SD;
            }
            activity.recalculateSizes();
        }
    }
}
