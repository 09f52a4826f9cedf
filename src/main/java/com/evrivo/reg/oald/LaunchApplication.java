/*
 * Owns the single Launcher that activities reach through the application object, and applies the
 * user's chosen UI language. The launcher is built in the constructor and initialised with the
 * context in onCreate. Activities receive it through attachLauncher or getReadyLauncher, and
 * onTerminate releases and drops it. The language is kept as a string preference. onCreate and
 * setLanguagePreference pass it to applyLanguage, which overrides the default locale and resource
 * configuration and records the result in ClientState.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.evrivo.core.ClientState;
import com.evrivo.core.HardcodedConstants;
import com.evrivo.core.Language;
import com.evrivo.core.Launcher;

import java.util.Locale;

public class LaunchApplication extends Application
{
    private Launcher launcher;
    private Locale locale = null;

    public LaunchApplication()
    {
        super();
        launcher = new Launcher();
    }

    /**
     * Does nothing when the store build does not allow choosing a language; an empty language
     * keeps the current locale but still updates ClientState.
     */
    private void applyLanguage(String language)
    {
        if (!HardcodedConstants.AppStore.isLanguageSelectable())
            return;

        Configuration cfg = getBaseContext().getResources().getConfiguration();
        assert cfg.locale != null;
        // Switches only when a language is given and differs from the current one, e.g. "de" on an
        // "en" configuration replaces the locale, while "en" there changes nothing.
        if (!"".equals(language) && !cfg.locale.getLanguage().equals(language))
        {
            locale = new Locale(language);
            Locale.setDefault(locale);

            cfg.locale = locale;
            getBaseContext().getResources().updateConfiguration(cfg, getBaseContext().getResources().getDisplayMetrics());
        }
        // Runs even when the locale was kept, so ClientState matches the configuration's language
        // after every call that passes the selectable check.
        ClientState.setLanguage(Language.fromIsoCode(cfg.locale.getLanguage()));
    }

    public final Launcher attachLauncher(Activity activity)
    {
        return launcher.attachActivity(activity);
    }

    public final String getLanguagePreference()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_key_ui_language), "");
    }

    public final void setLanguagePreference(String language)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString(getString(R.string.pref_key_ui_language), language);
        // commit writes the preference synchronously before the language is applied.
        e.commit();
        applyLanguage(language);
    }

    /**
     * Attaches the activity and initialises the dictionary manager only if it is not ready yet, so
     * callers get a launcher whose manager is prepared.
     */
    public final Launcher getReadyLauncher(Activity activity)
    {
        Launcher launcher = attachLauncher(activity);
        if (!launcher.isDictManagerReady())
            launcher.initialize(true, true);
        return launcher;
    }

    /**
     * Falls back to the configuration's locale until applyLanguage has stored one.
     */
    public final Locale getLocale()
    {
        return (locale == null) ? getBaseContext().getResources().getConfiguration().locale : locale;
    }

    public final Launcher getLauncher()
    {
        return launcher;
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Initialises the launcher with the application before the saved language preference is
        // applied.
        launcher.init(this);
        applyLanguage(getLanguagePreference());
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        if (launcher != null)
            launcher.release();
        // After termination getLauncher returns null.
        launcher = null;
    }
}
