package com.evrivo.core;

/**
 * Plays a sound buffer on the loader thread; errors are logged and dropped.
 */
public class Launcher$PlayerImpl implements Runnable {
        final Launcher launcher;
        byte[] data;
        int frequency;

        public Launcher$PlayerImpl(Launcher launcher, byte[] data, int frequency) {
            this.launcher = launcher;
            this.data = data;
            this.frequency = frequency;
        }

        @Override
        public void run() {

            try {
                Player.getInstance(launcher.context).play(this.data, this.frequency);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
