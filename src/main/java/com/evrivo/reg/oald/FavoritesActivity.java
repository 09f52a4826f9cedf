/*
 * Shows saved favourite words in a list backed by a cursor from the launcher's FavoritesManager.
 * Tapping a word opens its translation; a long tap or the delete-all button asks for confirmation
 * before deleting. The scroll position is kept in this activity's own intent under "pos": it is
 * saved before a translation opens and reapplied on resume and after each reload. Setup runs only
 * when restartIfNotLaunched returns false, and the first list load is posted to a Handler so it
 * runs after onCreate returns.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.core.adapter.CursorHistoryAdapter;
import com.evrivo.core.itemstorage.AbstractItemManager;
import com.evrivo.core.itemstorage.FavoritesManager;

public class FavoritesActivity extends BackToMainActivity
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    ListView listView;
    CursorHistoryAdapter adapter;
    FavoritesManager favoritesManager;
    private TextView emptyView;
    private Spanned emptyText;
    private Launcher launcher;

    final void restoreScroll() {
        // When the tab-change flag is on, the saved position is reset to 0 so the list opens at
        // the top.
        if (Utils.isChangeTabEnabled(this)) {
            savePosition(0);
        }
        listView.setSelection(getIntent().getIntExtra("pos", 0));
    }

    /**
     * Writes into the activity's intent and sets it back, so later getIntent calls return the
     * position.
     */
    private void savePosition(int pos) {
        Intent intent = getIntent();
        intent.putExtra("pos", pos);
        setIntent(intent);
    }

    static void reloadList(FavoritesActivity activity) {
        // Replaces the adapter with one over a fresh query, then restores the scroll position.
        activity.listView.setAdapter(activity.adapter = new CursorHistoryAdapter(activity,
                activity.favoritesManager.queryAll()));
        activity.restoreScroll();
    }

    /**
     * all selects the delete-all texts and id names a single favourite's row; confirmDeleteAll
     * passes -1. The dialog is shown on the root activity.
     */
    final void confirmDelete(boolean all, long id) {
        Utils.createDialog(
                Utils.getRootActivity(this),
                new FavoriteDeleteListener(this, all, id),
                all ? R.string.msg_delete_all_favorites
                        : R.string.msg_delete_favorite,
                R.string.alert_title, R.string.button_cancel,
                all ? R.string.button_delete_all : R.string.button_delete)
                .show();
    }

    final void updateEmptyView() {
        if (emptyView != null) {
            // The HTML text with the favourite icon is built only once and cached in emptyText.
            emptyView.setText(emptyText == null
                    ? (emptyText = Utils.getHtmlWithFavIcon(getApplicationContext()))
                    : emptyText);
            emptyView.setVisibility(favoritesManager.count() > 0
                    ? View.GONE : View.VISIBLE);
            // Focus goes to the empty label if it is visible, otherwise to a non-empty list,
            // otherwise to the dictionary button.
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.requestFocus();
            } else if (listView.getAdapter() != null
                    && !listView.getAdapter().isEmpty()) {
                listView.requestFocus();
            } else {
                findViewById(R.id.DictionaryButton).requestFocus();
            }
        }
        findViewById(R.id.DeleteAllButton)
                .setVisibility(favoritesManager.count() > 0
                        ? View.VISIBLE
                        : View.GONE);
    }

    static void confirmDeleteAll(FavoritesActivity activity) {
        activity.confirmDelete(true, -1L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = ((LaunchApplication)getApplication()).attachLauncher(this);
        if (!Utils.restartIfNotLaunched(this, launcher)) {
            favoritesManager = launcher.getFavoritesManager();
            setContentView(R.layout.favorites_layout);
            setTitle(R.string.msg_favorites);
            emptyView = (TextView) findViewById(R.id.EmptyFavoritesLabel);
            listView = (ListView) findViewById(R.id.ListView);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            new Handler().post(new FavoritesRefreshTask(this));
            findViewById(R.id.DeleteAllButton).setOnClickListener(
                    new FavoritesClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor of the adapter currently held in the field.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        WordItem item = AbstractItemManager.cursorToWordItem((Cursor)((BaseAdapter) parent.getAdapter()).getItem(pos), launcher);
        // A count of -1 opens the dictionary tab instead of a translation. Otherwise the
        // tab-change flag is cleared and the first visible row is saved, so coming back restores
        // the scroll.
        if (item.getCount() != -1) {
            Utils.setChangeTab(this, false);
            savePosition(listView.getFirstVisiblePosition());
            Utils.openTranslation(this, item);
        } else {
            Utils.openDictionaryTab(this);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
        // Returning true consumes the long press after the delete dialog is shown.
        confirmDelete(false, id);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEmptyView();
        restoreScroll();
    }
}
