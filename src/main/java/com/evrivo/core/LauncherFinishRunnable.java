/*
 * Runnable that shows the engine-failed message in the launcher's activity, with no format
 * arguments, and then finishes that activity.
 */
package com.evrivo.core;

import com.evrivo.reg.oald.R;

final class LauncherFinishRunnable implements Runnable {

    LauncherFinishRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        Utils.showMessage(launcher.activity, R.string.msg_engine_failed, new Object[0]);
        launcher.activity.finish();
    }

    final Launcher launcher;
}
