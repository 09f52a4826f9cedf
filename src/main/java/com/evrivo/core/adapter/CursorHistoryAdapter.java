/*
 * Shows history rows from a cursor in list_item rows, using the same Holder and binding code as
 * DictionaryAdapter. newView lets SimpleCursorAdapter inflate the row and attaches a Holder as its
 * tag. bindView reads that tag back, builds a WordItem from the word and part columns, and hands
 * it to DictionaryAdapter.bindWordItem.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.R;

public class CursorHistoryAdapter extends SimpleCursorAdapter {
    private Context context;

    public CursorHistoryAdapter(Context context, Cursor cursor) {
        super(context, R.layout.list_item, cursor, new String[]{"word"}, new int[]{R.id.text});
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);
        Holder holder = new Holder(this.context, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        WordItem wordItem = new WordItem();
        wordItem.setText(cursor.getString(cursor.getColumnIndex("word")));
        // The part column goes into the pronunciation slot, matching how
        // AbstractItemManager.toContentValues writes it.
        wordItem.setPronunciation(cursor.getString(cursor.getColumnIndex("part")));
        DictionaryAdapter.bindWordItem(holder, wordItem);
    }
}
