/*
 * Runnable that plays a sound later through the launcher's sound engine, using the type, channel
 * and data index captured when it was built.
 */
package com.evrivo.core;

final class LauncherCallRunnable implements Runnable
{

        LauncherCallRunnable(Launcher launcher, int soundType, int channel, int soundDataIndex)
        {
            this.launcher = launcher;
            this.soundType = soundType;
            this.channel = channel;
            this.soundDataIndex = soundDataIndex;
        }

public final void run()
{
    launcher.soundEngine.play(soundType, channel, soundDataIndex);
}

final Launcher launcher;
final int soundType;
final int channel;
final int soundDataIndex;
    }
