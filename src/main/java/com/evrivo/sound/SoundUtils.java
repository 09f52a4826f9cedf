/*
 * Names the sound voices and supplies each voice's icon as a Base64 string of its drawable. Each
 * icon is decoded once per voice and then served from a static cache.
 */
package com.evrivo.sound;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrivo.reg.oald.R;
import com.evrivo.translation.TranslationUtils;

import java.util.HashMap;

public class SoundUtils {

    /**
     * The two voices; the key and the base id are the name of the voice's sound base.
     */
    public enum SoundType {
        /**
         * The default voice has no base, so getKey and getBaseId both return null for it.
         */
        SOUND_DEFAULT(null),
        SOUND_EN_UK("OAUK"),
        SOUND_EN_US("OAUS");

        private final String baseId;

        SoundType(String baseId) {
            this.baseId = baseId;
        }

        /**
         * Returns the same value as getBaseId. SoundEngine uses it to find the base and derive its
         * integer id.
         */
        public final String getKey() {
            return baseId;
        }

        public final String getBaseId() {
            return baseId;
        }

        /**
         * Maps the voice of a sound block ("enUK", "enUS"); anything else is the default sound.
         */
        public static SoundType fromString(String voice) {
            if ("enUK".equals(voice)) {
                return SOUND_EN_UK;
            }
            if ("enUS".equals(voice)) {
                return SOUND_EN_US;
            }
            return SOUND_DEFAULT;
        }
    }

    /**
     * Maps a voice to its Base64 icon, with at most three entries (one per voice). Entries are
     * filled on first request and shared by all callers.
     */
    private static HashMap iconCache = new HashMap(3);

    public static String getSoundIcon(Context context, SoundType sound) {
        String icon = (String)iconCache.get(sound);
        if (icon == null) {
        	int iconId = -1;
        	// Every voice maps to a drawable, so a real resource is always decoded. The encoded
        	// result is stored in the cache before it is returned.
        	switch (sound) {
                case SOUND_DEFAULT:
                    iconId = R.drawable.symb_sound_bcl_s;
                    break;
                case SOUND_EN_UK:
                    iconId = R.drawable.symb_uk_bcl_s;
                    break;
                case SOUND_EN_US:
                    iconId = R.drawable.symb_us_bcl_s;
                    break;
            }
        	Resources resources = context.getResources();
        	Bitmap src = BitmapFactory.decodeResource(resources, iconId);
        	iconCache.put(sound, TranslationUtils.bitmapToBase64(src));
            icon = (String)iconCache.get(sound);
        }
        return icon;
    }
}
