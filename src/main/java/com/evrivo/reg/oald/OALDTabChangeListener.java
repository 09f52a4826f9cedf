package com.evrivo.reg.oald;

import android.widget.TabHost;

import com.evrivo.core.Utils;

final class OALDTabChangeListener implements TabHost.OnTabChangeListener {
    final OALDTabActivity activity;
    
    OALDTabChangeListener(OALDTabActivity activity) {
        this.activity = activity;
    }
    
    public final void onTabChanged(String tabId) {
        // The newly current group returns to its root when it is a group.
        if (activity.getCurrentActivity() instanceof GroupActivityImpl) {
            ((GroupActivityImpl) activity.getCurrentActivity()).clearStack();
        }
        Utils.setChangeTab(activity, true);
    }
}
