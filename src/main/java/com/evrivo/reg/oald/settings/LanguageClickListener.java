/*
 * Applies a choice from the UI language dialog. The tapped index is compared with the position of
 * the stored language preference in array_ui_languages, and only a different choice is saved. When
 * the activity sits inside OALDTabActivity, the tabs are then reloaded, and the dictionary manager
 * too if it is ready.
 */
package com.evrivo.reg.oald.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import com.evrivo.core.Launcher;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.reg.oald.R;

final class LanguageClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;
    final Activity activity;

    LanguageClickListener(SettingsActivity settingsActivity, Activity activity) {
        this.settingsActivity = settingsActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.d("OALD", "UILanguage: " + which);
        Resources r = settingsActivity.getResources();
        String[] languages = r.getStringArray(R.array.array_ui_languages);
        
        // determine current selection 
        String currentLang = 
            ((LaunchApplication)settingsActivity.getApplication()).getLanguagePreference();
        // The index stays -1 when the preference is null, blank or matches no entry, so any choice
        // then counts as a change. Matching ignores case: a stored "b" in ["A","B"] gives index 1.
        int currentLangInd = -1; //default value
        if ((currentLang != null) && (!"".equals(currentLang))) {
            for (int i = 0; i < languages.length; i++) {
                if (currentLang.equalsIgnoreCase(languages[i])) {
                    currentLangInd = i;
                    break;
                }
            }
        }
        
        if (which != currentLangInd) {
            ((LaunchApplication)settingsActivity.getApplication()).setLanguagePreference(languages[which]);
            if (activity.getParent() instanceof OALDTabActivity) {
                ((OALDTabActivity)activity.getParent()).reloadTabs();
                Launcher managerAgency = ((LaunchApplication)settingsActivity.getApplicationContext()).getLauncher();
                if (managerAgency.isDictManagerReady())
                    managerAgency.getDictManager().reload(); 
            }
        }

    }
}
