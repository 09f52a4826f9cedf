/*
 * Lists lookup history from the launcher's HistoryManager, opening a tapped word's translation, or
 * the dictionary tab when its count is -1. clearHistory deletes every entry, shows a message and
 * closes the screen. Back is handled on key up: inside a tab group it goes to the parent's back
 * handling, otherwise the activity finishes.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.core.adapter.CursorHistoryAdapter;
import com.evrivo.core.itemstorage.AbstractItemManager;
import com.evrivo.core.itemstorage.HistoryManager;

public class HistoryActivity extends ThemeActivity
        implements AdapterView.OnItemClickListener {
    private Launcher launcher;
    private ListView listView;
    private CursorHistoryAdapter adapter;
    HistoryManager historyManager;

    static void clearHistory(HistoryActivity activity) {
        activity.historyManager.deleteAll();
        Utils.showMessage(activity, R.drawable.clear_history, R.string.msg_history_cleared);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes the child's result code and data straight through to this activity's caller and
        // closes this screen.
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = ((LaunchApplication)this.getApplication()).attachLauncher(this);
        // Setup runs only when restartIfNotLaunched returns false; otherwise the views and fields
        // are left unset.
        if (!Utils.restartIfNotLaunched(this, launcher)) {
            setContentView(R.layout.history_layout);
            setTitle(R.string.msg_history);
            historyManager = launcher.getHistoryManager();
            listView = (ListView) findViewById(R.id.ListView);
            listView.setOnItemClickListener(this);
            listView.setAdapter(adapter = new CursorHistoryAdapter(this,
                    historyManager.queryAll()));
            findViewById(R.id.ClearButton).setOnClickListener(
                    new HistoryClearClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the history cursor the adapter was built on.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        WordItem item = AbstractItemManager.cursorToWordItem((Cursor) ((BaseAdapter) parent.getAdapter()).getItem(pos), launcher);
        if (item.getCount() != -1) {
            Utils.openTranslation(this, item);
        } else {
            Utils.openDictionaryTab(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is reported as handled so the default back action does not run; the work
        // happens in onKeyUp.
        return ((keyCode) == KeyEvent.KEYCODE_BACK)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if ((keyCode) == KeyEvent.KEYCODE_BACK) {
            // Inside a tab group, the parent's back handling runs rather than finishing only this
            // child.
            if (this.isChild()) {
                ((TabGroupActivity) this.getParent()).onBackPressed();
            } else {
                this.finish();
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume gives the list focus so key navigation starts there.
        listView.requestFocus();
    }
}
