package com.evrivo.core;

import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Owns the "loader" thread that runs posted jobs, plus a picture cache keyed by id.
 */
public class Launcher$DrawableManager {

        final Launcher launcher;
        final Map cache;
        private Looper looper;
        private DrawableLoadHandler handler;

        public Launcher$DrawableManager(Launcher launcher) {
            this.launcher = launcher;
            this.cache = new LinkedHashMap();
            HandlerThread thread = new HandlerThread("loader");
            thread.start();

            looper = thread.getLooper();
            handler = new DrawableLoadHandler(this, looper);
        }


        /**
         * Misses load from the default dictionary each time; the result is not stored in the
         * cache.
         */
        public final BitmapDrawable getDrawable(int id) {
            if (cache.containsKey(id)) {
                return (BitmapDrawable) cache.get(id);
            } else {
                Log.d(this.getClass().getSimpleName(), "load picture:" + id);

                Dictionary dictionary = this.launcher.getDefaultDictionary();
                BitmapDrawable bitmapDrawable = dictionary.getIconDrawableSafe(id);
                return bitmapDrawable;
            }
        }


        public final void clearCache() {
            if (cache != null) {
                cache.clear();
            }
        }


        public final void post(Runnable runnable) {
            handler.post(runnable);
        }


        /**
         * Quitting the looper stops the thread; jobs posted afterwards do not run.
         */
        public final void release() {
            clearCache();

            if (looper != null) {
                looper.quit();
            }
        }
    }
