package com.evrivo.core;

/**
 * Shows a message, then finishes the launcher's activity.
 */
final class LauncherFinishRunnable implements Runnable {

    LauncherFinishRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        Utils.showMessage(launcher.activity, 2131099668, new Object[0]);
        launcher.activity.finish();
    }

    final Launcher launcher;
}
