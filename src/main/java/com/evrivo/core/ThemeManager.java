package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.evrivo.reg.oald.R;

/**
 * The colour theme chosen in the general settings ("key_theme" holds its position).
 */
public final class ThemeManager {

    public enum Themes {
        THEME_WHITE, THEME_SEPIA
    }

    private ThemeManager() {
    }

    public static int getThemeIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_theme", 0);
    }

    public static Themes getTheme(Context context) {
        // The stored value is an ordinal of Themes, so reordering the enum changes saved choices.
        // A value outside 0..1 throws ArrayIndexOutOfBoundsException.
        return Themes.values()[getThemeIndex(context)];
    }

    /**
     * The background colour of the theme, the same two colours the settings offer.
     */
    public static int getThemeColor(Context context) {
        int colorId;
        switch (getTheme(context)) {
            case THEME_SEPIA:
                colorId = R.color.theme_color_2;
                break;
            // Every theme but sepia, so white, uses theme_color_1.
            default:
                colorId = R.color.theme_color_1;
                break;
        }
        return context.getResources().getColor(colorId);
    }

    public static int getBackgroundColor(Context context) {
        return getThemeColor(context);
    }

    /**
     * Paints the header and the main frame of the activity, where it has them.
     */
    public static void applyTheme(Activity activity) {
        int color = getThemeColor(activity);
        View header = activity.findViewById(R.id.header);
        // The null checks let activities without a header or a main frame call this too.
        if (header != null) {
            header.setBackgroundColor(color);
        }
        View frame = activity.findViewById(R.id.mainFrame);
        if (frame != null) {
            frame.setBackgroundColor(color);
        }
    }
}
