package com.evrivo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A sound base was removed, or a finished download acknowledged, in the sound settings: the
 * sound engine loads the bases that are there now and drops the removed ones.
 */
final class SoundBaseReceiver extends BroadcastReceiver {
    final Launcher launcher;

    SoundBaseReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Before the dictionaries are loaded there is no sound engine to update yet.
        if (launcher.isDictManagerReady()) {
            // All bases present now are reloaded; the intent itself is never read, so it does not
            // matter which base changed.
            launcher.initSoundEngine();
        }
    }
}
