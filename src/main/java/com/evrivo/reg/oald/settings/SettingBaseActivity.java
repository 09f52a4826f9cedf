/*
 * Base activity for settings screens. It bundles static accessors for stored preferences (new
 * sound-data path, run-download and load-base flags), a text styling helper, helpers that turn a
 * base URI's scheme into a BaseType or a readable sound-base description, and back-key handling
 * that closes the screen on key-up or hands back to the tab group hosting it.
 */
package com.evrivo.reg.oald.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;

import com.evrivo.core.loadbase.BaseManager.BaseType;
import com.evrivo.reg.oald.TabGroupActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.ThemeActivity;
import com.evrivo.sound.SoundUtils.SoundType;

import java.net.URI;

public class SettingBaseActivity extends ThemeActivity {
    /**
     * Greys the text from startPos to the end and shrinks it to 80%.
     */
    public static SpannableStringBuilder applyGrayStyle(SpannableStringBuilder text, int startPos) {
        // Both spans are exclusive at each end, so text appended after this call stays unstyled.
        text.setSpan(new ForegroundColorSpan(Color.GRAY), startPos, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.8f), startPos, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static BaseType parseBaseType(String schemeStr) {
        BaseType type = null;
        try {
            type = BaseType.valueOf(new URI(schemeStr).getScheme().toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static String getNewSoundData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_new_sound_data", null);
    }

    public static void setNewSoundData(Context context, String newPath) {
        // commit writes synchronously, so the value is on disk when this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_new_sound_data", newPath).commit();
    }

    public static void setRunDownload(Context context, boolean download) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_run_download", download).commit();
    }

    public static void setLoadBase(Context context, boolean loadBase) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_load_base", loadBase).commit();
    }

    public static boolean isLoadBase(Context context) {
        // Defaults to false when the load-base flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_load_base", false);
    }

    protected final String describeBase(String scheme) {
        int i = -1;
        try {
            URI schemeuri = new URI(scheme);
            switch (BaseType.valueOf(schemeuri.getScheme())) {
                case SOUND:
                    switch (SoundType.valueOf(schemeuri.getAuthority())) {
                        case SOUND_EN_US:
                            i = R.string.voice_us;
                            break;
                        case SOUND_EN_UK:
                            i = R.string.voice_uk;
                            break;
                    }
                    return getString(R.string.base_desc_sound, i != -1 ? getString(i) : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requesrCode, int resultCode, Intent data) {
        super.onActivityResult(requesrCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down is swallowed so the back action runs only once, on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean onKeyUp;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Inside a tab group the parent's back handling runs instead of finishing, so the
            // group decides which screen to show next.
            if (isChild()) {
                ((TabGroupActivity) getParent()).onBackPressed();
            } else {
                finish();
            }
            onKeyUp = true;
        } else {
            onKeyUp = super.onKeyUp(keyCode, event);
        }
        return onKeyUp;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
