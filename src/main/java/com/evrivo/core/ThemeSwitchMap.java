/*
 * Static table indexed by Themes ordinal: THEME_WHITE gives 1, THEME_SEPIA gives 2 and any other
 * theme gives 0. A missing constant is caught and leaves its slot at 0.
 */
package com.evrivo.core;

final class ThemeSwitchMap {

    static final int value[];

    static
    {
        value = new int[ThemeManager.Themes.values().length];
        try
        {
            value[ThemeManager.Themes.THEME_WHITE.ordinal()] = 1;
        }

        catch(NoSuchFieldError _ex)
        {
        }
        try
        {
            value[ThemeManager.Themes.THEME_SEPIA.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
