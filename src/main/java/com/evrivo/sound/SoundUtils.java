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
     * Caches the encoded icon string for each sound type; the first call decodes the bitmap.
     */
    private static HashMap iconCache = new HashMap(3);

    public static String getSoundIcon(Context context, SoundUtils$SoundType sound) {
        String icon = (String)iconCache.get(sound);
        if (icon == null) {
        	// An unlisted type keeps -1 and is decoded as that id.
        	int iconId = -1;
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
        	iconCache.put(sound, TranslationUtils.bitmapToString(src));
            icon = (String)iconCache.get(sound);
        }
        return icon;
    }
}
