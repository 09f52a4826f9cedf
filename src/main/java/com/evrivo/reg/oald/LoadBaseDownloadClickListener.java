/*
 * Advances the LoadBase download flow according to screenState. State 2 refreshes the layout and
 * shows the storage message. State 3 shows the download details and moves to state 4. In state 4,
 * with external storage mounted, it checks that every WORDS base and each SOUND base named in
 * downloadItems is installed. If all are installed, it broadcasts the download-complete action and
 * calls launchDownloadAndFinish; otherwise it shows dialog 4. When storage is not mounted, it
 * shows dialog 3 instead.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.core.loadbase.BaseManager.BaseType;

import java.util.Iterator;

final class LoadBaseDownloadClickListener implements View.OnClickListener {
    final LoadBase activity;
    
    LoadBaseDownloadClickListener(LoadBase activity) {
        this.activity = activity;
    }
    
    public final void onClick(View v) {
        switch (activity.screenState) {
        case 2:
            LoadBase.refreshContentLayout(activity);
            activity.showStorageMessage();
            break;
        case 3:
            LoadBase.refreshContentLayout(activity);
            activity.statusText.setText(activity.getString(R.string.lb_download_process_details));
            activity.screenState = 4;
            break;
        case 4:
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                BaseManager baseMan = BaseManager.getInstance(activity);
                boolean allBasesReady = true;
                Iterator<BaseManager.Base> iter;
                for (iter = baseMan.getBasesByType(BaseType.WORDS).iterator(); iter.hasNext(); ) {
                    BaseManager.Base base = iter.next();
                    // The non-short-circuit & runs isInstalled for every base, and once any base
                    // is missing the flag stays false.
                    allBasesReady = allBasesReady & base.isInstalled(activity);
                }
                for (iter = baseMan.getBasesByType(BaseType.SOUND).iterator(); iter.hasNext(); ) {
                    BaseManager.Base base = iter.next();
                    // A sound base counts only when its name is in downloadItems; all others are
                    // skipped.
                    if (activity.downloadItems.contains(base.name)) {
                        allBasesReady = allBasesReady & base.isInstalled(activity);
                    }
                }
                // With no bases of either type, the flag stays true and the completion path runs.
                if (allBasesReady) {
                    activity.sendBroadcast(new Intent(
                            "com.evrivo.reg.oald.ACTION_DOWNLOAD_COMPLETE"));
                    activity.launchDownloadAndFinish();
                } else {
                    activity.showDialog(4);
                }   
            } else {
                activity.showDialog(3);
            }
            break;
        default:
            break;
        }
    }
}
