/*
 * The main tabbed screen. onCreate attaches the shared launcher. If the intent extra or the stored
 * setting marks the CRC check as failed, it shows a non-cancelable error dialog and resets the
 * stored flag. Otherwise it starts the launcher loading with TabMessageHandler as its handler.
 * setupTabs adds up to four tabs, each hosting GroupActivityImpl, wires tap detection on every
 * indicator and reselects the tab last saved in preferences. The back key is swallowed while
 * loading is true. onPause and reloadTabs save the current tab before it can be lost.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrivo.core.ClientState;
import com.evrivo.core.Launcher;
import com.evrivo.core.ResourceServer;
import com.evrivo.core.TabGestureListener;
import com.evrivo.core.Utils;

public class OALDTabActivity extends LogoutActivityGroup
{

    /**
     * One listener shared by all tab indicators, created in setupTabs.
     */
    private View.OnTouchListener touchListener;
    /**
     * Set by startLauncher and cleared at the end of setupTabs; while true the back key is
     * consumed.
     */
    private boolean loading;
    private Launcher launcher;
    TabHost tabHost;
    /**
     * Passed to the launcher in startLauncher to receive its loading messages.
     */
    private Handler launcherHandler = new TabMessageHandler(this);

    /**
     * Every tab hosts the same GroupActivityImpl class; the "tab" extra carries the enum
     * constant's name so the hosted activity knows which tab it serves.
     */
    private Intent createTabIntent(TabsName name)
    {
        Intent intent = new Intent(this, GroupActivityImpl.class);
        intent.putExtra("tab", name.name());
        return intent;
    }

    // A tap on the already selected tab is passed on to its activity
    static void onTabTapped(OALDTabActivity activity, View view)
    {
        // The tag is the index given in setupTabs; tapping the indicator at index 2 while tab 2 is
        // current clears that tab's GroupActivityImpl stack, while tapping any other tab does
        // nothing here.
        if (((Integer) view.getTag()).intValue() == activity.tabHost.getCurrentTab())
        {
            Activity currentActivity = activity.getCurrentActivity();
            if (currentActivity instanceof GroupActivityImpl)
            {
                ((GroupActivityImpl) currentActivity).clearStack();
            }
        }
    }

    private View createTabIndicator(TabsName name)
    {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater
                .inflate(R.layout.tab_indicator, null);
        TextView text = (TextView) view
                .findViewById(R.id.tab_indicator_text);
        text.setGravity(Gravity.CENTER_HORIZONTAL);

        String title = null;
        int labelIconResId = 0;
        switch (name)
        {
            case dictionary:
                title = getString(R.string.tab_dictionary);
                labelIconResId = R.drawable.tab_dictionary;
                break;
            case favorites:
                title = getString(R.string.tab_favorites);
                labelIconResId = R.drawable.tab_favorites;
                break;
            case settings:
                title = getString(R.string.tab_settings);
                labelIconResId = R.drawable.tab_settings;
                break;
            case information:
                title = getString(R.string.tab_information);
                labelIconResId = R.drawable.tab_info;
                break;
        }
        if (title != null)
        {
            text.setText(title);
            Drawable drawable = getResources().getDrawable(labelIconResId);
            // Places the icon above the text of the indicator.
            text.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                    null);
        }

        return view;
    }

    final void setupTabs()
    {
        // Nothing is built while finishing, but loading is still cleared below.
        if (!isFinishing())
        {
            setContentView(R.layout.tabs);
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setVisibility(View.VISIBLE);
            // The TabHost needs the local activity manager to run the tab activities started from
            // intents.
            tabHost.setup(getLocalActivityManager());
            // Without dictionaries this tab is omitted, so favorites becomes index 0 and every
            // later tab shifts down by one.
            if (!launcher.getDictManager().getDictionaryLists().isEmpty())
            {
                TabHost.TabSpec spec = tabHost
                        .newTabSpec(TabsName.dictionary.name());
                spec.setIndicator(createTabIndicator(TabsName.dictionary));
                spec.setContent(createTabIntent(TabsName.dictionary));
                tabHost.addTab(spec);
            }

            TabHost.TabSpec spec = tabHost.newTabSpec(TabsName.favorites.name());
            spec.setIndicator(createTabIndicator(TabsName.favorites));
            spec.setContent(createTabIntent(TabsName.favorites));
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec(TabsName.settings.name());
            spec.setIndicator(createTabIndicator(TabsName.settings));
            spec.setContent(createTabIntent(TabsName.settings));
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec(TabsName.information.name());
            spec.setIndicator(createTabIndicator(TabsName.information));
            spec.setContent(createTabIntent(TabsName.information));
            tabHost.addTab(spec);

            tabHost
                    .setOnTabChangedListener(new OALDTabChangeListener(this));
            // The tap listener and the detector refer to each other, so the detector is handed to
            // the listener after both exist.
            TabGestureListener tapListener = new TabTapListener(this);
            TabGestureDetector gesture = new TabGestureDetector(this,
                    tapListener);
            tapListener.setDetector(gesture);
            touchListener = new TabTouchListener(this, gesture);
            // Tags each indicator with its index so onTabTapped can compare it with the current
            // tab.
            int childCount = tabHost.getTabWidget().getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View child = tabHost.getTabWidget().getChildAt(i);
                child.setTag(Integer.valueOf(i));
                child.setOnTouchListener(touchListener);
            }

            // Restores the tag saved by saveCurrentTab, defaulting to the dictionary tab's name
            // when none was saved.
            selectTab(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("key_tab_name", TabsName.dictionary.name()));
        }
        loading = false;
    }

    private void saveCurrentTab()
    {

        // Client preferences are saved on every call, even before any tab exists.
        ClientState.savePreferences(Utils.getSettings(this));

        if (tabHost != null)
        {
            // The current tag is the TabsName constant's name used when the tab was built, so
            // selectTab can restore it later.
            String selectedTab = tabHost.getCurrentTabTag();
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
                    .edit();
            edit.putString("key_tab_name", selectedTab);
            edit.commit();
        }
    }

    /**
     * Saves the current tab first so setupTabs can reselect it after every tab and its activity
     * has been removed.
     */
    public final void reloadTabs()
    {
        if (!isFinishing() && tabHost != null)
        {
            saveCurrentTab();
            tabHost.clearAllTabs();
            getLocalActivityManager().removeAllActivities();
            setupTabs();
        }
    }

    public final void selectTab(String tabName)
    {
        if (tabHost != null && tabName != null)
        {
            tabHost.setCurrentTabByTag(tabName);
        }
    }

    /**
     * onCreate passes false and onActivityResult passes true for updateUI.
     */
    public final void startLauncher(boolean updateUI)
    {
        loading = true;
        launcher.startLoading(launcherHandler, updateUI);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        boolean finish = false;
        switch (requestCode)
        {
            // Request 1 with result 2 finishes when there is no word base, or when there is a
            // morph base without the word-list flag; every other request-1 result restarts
            // loading.
            case 1:
                switch (resultCode)
                {
                    case 2:
                        if (!ClientState.isWordBase()
                                || (ClientState.isMorphBase() && !ClientState.isWordListFlag()))
                        {
                            finish = true;
                            break;
                        }
                        finish = false;
                        break;
                }
                break;

            // Request 100 is handed to Utils and skips the loading restart.
            case 100:
                Utils.handleActivityResult(this, resultCode, data);
                return;
        }
        if (finish)
        {
            finish();
            return;
        }
        else
        {
            // Reached for every outcome except request 100 and the finish case, e.g. request 1
            // with result 0 or an unknown request code.
            startLauncher(true);
            return;
        }
    }

    @Override
    public void onBackPressed()
    {
        if (tabHost != null)
        {
            // While tabs exist, back goes to the activity shown in the current tab instead of
            // closing this group.
            getCurrentActivity().onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        LinearLayout layout = (LinearLayout) findViewById(R.id.tab_root);

        if (layout != null)
        {
            // Clears the background and sets tab_background again after every configuration
            // change.
            layout.setBackgroundDrawable(null);
            layout.setBackgroundResource(R.drawable.tab_background);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oald_main);
        LaunchApplication app = (LaunchApplication) getApplication();
        launcher = app.attachLauncher(this);
        // Both values default to true and the non-short-circuit & reads both, so the check fails
        // when either is false.
        boolean crcValid = getIntent().getBooleanExtra("validCRC", true)
                & Utils.getSettings(this).getBoolean("validCRC",
                        true);
        if (!crcValid)
        {
            Dialog dialog = Utils.createCancelableDialog(this,
                    new TabDialogListener(this),
                    R.string.err_title, R.string.btn_ok,
                    R.string.msg_crc_invalid);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Resets the stored flag so the warning is shown once; loading is not started in this
            // branch.
            Utils.getSettings(this).edit()
                    .putBoolean("validCRC", true).commit();
        }
        else
        {
            startLauncher(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops every resource server when the tab screen is destroyed.
        ResourceServer.stopAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallows back while loading, so the screen cannot be left mid-load.
        if (keyCode == KeyEvent.KEYCODE_BACK && loading)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        saveCurrentTab();
    }

    /**
     * The constant names serve as tab tags and as the saved "key_tab_name" value, so renaming one
     * stops an earlier saved tab from being restored.
     */
    public enum TabsName
    {
        dictionary, favorites, settings, information
    }

    /**
     * A GestureDetector that also holds an anchor view, stored by setAnchorView and returned by
     * getAnchorView.
     */
    public static class TabGestureDetector extends GestureDetector
    {
        private View anchorView;

        public TabGestureDetector(Context context, GestureDetector.OnGestureListener listener)
        {
            super(context, listener);
        }

        public final View getAnchorView()
        {
            return anchorView;
        }

        public final void setAnchorView(View anchorView)
        {
            this.anchorView = anchorView;
        }
    }
}
