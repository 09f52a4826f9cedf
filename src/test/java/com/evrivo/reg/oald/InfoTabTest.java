/*
 * Launches the tab activity, selects the information tab and checks its four entries in order. It
 * then opens a tutorial, whose intent is built into an AdditionalActivity that shows the article
 * text and leaves a help file behind. It then opens About inside the same group and checks its
 * page for filled-in placeholders. Finally it passes the page's mailto and http links to its
 * WebViewClient, which starts send and view intents.
 */
package com.evrivo.reg.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrivo.core.FastHelpActicle;
import com.evrivo.guard.Helper;
import com.evrivo.host.AppHost;
import com.evrivo.host.AppTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class InfoTabTest {

    /**
     * Tab content lives in ActivityGroups, so this is used twice: from the tabs to the tab's
     * group, then from the group to its visible screen.
     */
    private static Activity current(Activity group) {
        return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void infoTabListsTutorialsOpensOneAndAbout() throws Exception {
        AppHost.installBases();
        // An institutional licence with an end date: About tells it.
        Helper.setTimeExpired(AppHost.app(), new GregorianCalendar(2100, Calendar.MARCH, 15).getTimeInMillis());
        OALDTabActivity tabs = (OALDTabActivity) AppHost.launch(OALDTabActivity.class);
        tabs.selectTab("information");
        AppHost.idle();
        Activity group = current(tabs);
        InfoActivity info = (InfoActivity) current(group);
        ListView list = info.findViewById(R.id.info_list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder items = new StringBuilder();
        // Joins every item with a trailing '|', so a single comparison checks the order and the
        // count of entries.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.append(adapter.getItem(i)).append('|');
        }
        assertEquals("How to use the dictionary|Irregular verbs|Pronunciation symbols|About|", items.toString());

        // A tutorial opens in the additional article screen, which shows its text; it is cached as help.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(group).getNextStartedActivity();
        assertEquals(AdditionalActivity.class.getName(), open.getComponent().getClassName());
        AdditionalActivity tutorial = Robolectric.buildActivity(AdditionalActivity.class, open).setup().get();
        AppHost.idle();
        WebView article = tutorial.translator.getWebView();
        String html = shadowOf(article).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("went"));
        assertTrue(FastHelpActicle.getHelpFile(tutorial).exists());

        // About opens in the tab, with the version of the manifest and the licence end filled in.
        list.performItemClick(null, adapter.getCount() - 1, adapter.getCount() - 1);
        AppHost.idle();
        AboutActivity about = (AboutActivity) current(group);
        WebView page = (WebView) about.findViewById(R.id.main_help_webview);
        String text = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The "$[" check makes sure no placeholder was left unreplaced in the page.
        assertTrue(text, text.contains("Version 1.0") && text.contains("Valid until March 15, 2100") && !text.contains("$["));

        // Its mail link opens a mail program with the about text as subject, its web link the browser.
        String mail = text.replaceAll("(?s).*href=\"(mailto:[^\"]+)\".*", "$1");
        // A true result means the client handled the link itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mail));
        Intent sent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(mail, sent.getDataString());
        assertEquals("EvriVo Dictionary, version 1.0", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String web = text.replaceAll("(?s).*href=\"(http:[^\"]+)\".*", "$1");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, web);
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(web, view.getDataString());
    }
}
