/*
 * Acts on a LoadBase button press according to screenState. State 2 finishes the activity. State 3
 * refreshes the layout, shows the summary and moves to state 2. State 4 refreshes the layout and
 * shows the storage message.
 */
package com.evrivo.reg.oald;

import android.view.View;

final class LoadBaseButtonClickListener implements View.OnClickListener {
    final LoadBase activity;
    
    LoadBaseButtonClickListener(LoadBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (activity.screenState) {
        case 2:
            activity.finish();
            // screenState is reset to 1 after finish is called.
            activity.screenState = 1;
            break;
        case 3:
            LoadBase.refreshContentLayout(activity);
            activity.statusText.setText(activity.summaryText);
            activity.screenState = 2;
            break;
        case 4:
            LoadBase.refreshContentLayout(activity);
            activity.showStorageMessage();
            break;
        }
    }
}
