/*
 * Serves a fixed WordItem array instead of a dictionary; count and items come from the array, and
 * the inherited getView and bindWordItem render them.
 */
package com.evrivo.core.adapter;

import android.content.Context;

import com.evrivo.core.WordItem;

public class DictionaryArrayAdapter extends DictionaryAdapter {

    private WordItem[] words;

    public int getCount() {
        return words.length;
    }


    public Object getItem(int position) {
        return words[position];
    }

    protected DictionaryArrayAdapter(Context context, WordItem[] words) {
        super(context, null);
        this.words = words;
    }
}
