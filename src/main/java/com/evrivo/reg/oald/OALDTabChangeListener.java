package com.evrivo.reg.oald;

import android.widget.TabHost;

import com.evrivo.core.Utils;

final class OALDTabChangeListener implements TabHost.OnTabChangeListener {
    final OALDTabActivity activity;
    
    OALDTabChangeListener(OALDTabActivity activity) {
        this.activity = activity;
    }
    
    public final void onTabChanged(String tabId) {
        // The tab switch is passed on only when the current activity is a group.
        if (activity.getCurrentActivity() instanceof GroupActivityImpl) {
            ((GroupActivityImpl) activity.getCurrentActivity()).onTabSwitched();
        }
        Utils.setChangeTab(activity, true);
    }
}
