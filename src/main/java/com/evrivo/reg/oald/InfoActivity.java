/*
 * Shows a list of information entries: one tutorial entry per key in the dictionary manager's
 * additional-info map, then a final about entry. onCreate takes the shared launcher from the
 * application. It returns early, before any view is wired, when Utils.restartIfNotLaunched reports
 * a restart. Taps are routed by the item's type: type 0 opens the about screen as a tab activity.
 * INFO_HELP opens additional info at the item's index, but only once the dictionary manager is
 * ready. onResume refocuses the list and refreshes its adapter.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoActivity extends BackToMainActivity implements AdapterView.OnItemClickListener
{
    private ListView listView;
    private Launcher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
        setTitle(R.string.tab_information);
        // Set up the ListView
        launcher = ((LaunchApplication) getApplicationContext()).getLauncher();

        // Returning here leaves listView null, which is why onResume checks it before use.
        if (Utils.restartIfNotLaunched(this, launcher))
            return;
        listView = (ListView) findViewById(R.id.info_list);
        listView.setOnItemClickListener(this);
        // The capacity of 2 is only a starting size; the list grows with the number of map
        // entries.
        List<InfoItem> items = new ArrayList<InfoItem>(2);

        Map<Integer, String> tutorials = launcher.getDictManager().getAdditionalInfoMap();
        // Entries appear in the map's key iteration order, each labelled with the map value and
        // keyed by the language.
        for (Integer language: tutorials.keySet())
        {
            items.add(new InfoItem(this, tutorials.get(language), language));
        }
        // The "about" entry is always last and is built with type 0.
        items.add(new InfoItem(this, getString(R.string.info_about), 0, (byte) 0));
        InfoListAdapter adapter = new InfoListAdapter(this, this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id)
    {
        InfoItem item = (InfoItem) l.getAdapter().getItem(position);
        switch (item.type)
        {
            case 0: // about
                Utils.startTabActivity(this, new Intent(this,AboutActivity.class));
                break;
            case InfoItem.INFO_HELP: // tutorial
                // When the manager is not ready the tap is only logged and nothing opens.
                if (!launcher.isDictManagerReady())
                {
                    Log.d("Oald", "Launcher not init");
                }
                else
                {
                    List<Integer> known_lang_list = launcher.getDictManager().getAdditionalInfoLists();
                    // The first entry of the known-language list is passed, not the item's own
                    // language, so get(0) needs that list to be non-empty.
                    Utils.openAdditionalActivity(this, known_lang_list.get(0), item.index);
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // listView stays null when onCreate returned early after a restart.
        if (listView != null && listView.getAdapter() != null)
        {
            listView.requestFocus();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
