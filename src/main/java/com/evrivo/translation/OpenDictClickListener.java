/*
 * On click it calls SettingsActivity.dismissSoundDialog for the owner's activity and then plays
 * the external sound through the launcher. The three values come from handleUrl's extsnd branch:
 * the extDixtId query value, the number in the first path segment and the decoded file name.
 */
package com.evrivo.translation;

import android.content.DialogInterface;

import com.evrivo.reg.oald.settings.SettingsActivity;

final class OpenDictClickListener implements DialogInterface.OnClickListener {
    final TranslateImpl owner;
    final int dictId;
    final int position;
    final String fragment;

    OpenDictClickListener(TranslateImpl owner, int dictId, int position, String fragment) {
        this.owner = owner;
        this.dictId = dictId;
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsActivity.dismissSoundDialog(owner.activity);
        owner.launcher.playSound(owner.activity, dictId, position, fragment);
    }
}
