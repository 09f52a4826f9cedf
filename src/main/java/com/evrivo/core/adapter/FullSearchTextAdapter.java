/*
 * Joins several per-dictionary full-search result groups into one list. Each FullSearchItem gives
 * its group size in type and its dictionary in position. A global position is mapped by walking
 * the groups and subtracting each size until it falls inside one. When no group is partial, local
 * index 0 of each group is a disabled separator showing the group's text, and word rows shift down
 * by one. getItem switches the shared dictionary to the group's dictionary before reading from it.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.DictionaryActivity;
import com.evrivo.reg.oald.R;

import java.util.List;

public class FullSearchTextAdapter extends DictionaryAdapter {
    /**
     * Every element is cast to DictionaryActivity.FullSearchItem.
     */
    private List items;
    private boolean hasHeader;
    /**
     * Sum of all group sizes, computed once in the constructor, so items added to the list later
     * are not counted.
     */
    private int totalCount = 0;

    public FullSearchTextAdapter(Context context, Dictionary dictionary, List allResults) {
        super(context, dictionary);
        this.items = allResults;
        for (Object item : items) {
            DictionaryActivity.FullSearchItem searchItem = (DictionaryActivity.FullSearchItem) item;
            totalCount += searchItem.type;
            hasHeader |= searchItem.partial;
        }
    }

    /**
     * Example: with groups of size 3 and 5, position 4 skips the first group (3 <= 4) and leaves
     * 1, then stops because 5 > 1, giving local index 1 of the second group.
     */
    private int toLocalIndex(int position) {
        for (Object object : items) {
            DictionaryActivity.FullSearchItem searchItem = (DictionaryActivity.FullSearchItem) object;
            if (searchItem.type > position) break;
            position -= searchItem.type;
        }
        return position;
    }

    /**
     * Same walk as toLocalIndex, but it returns the group itself; null once position reaches
     * totalCount.
     */
    private DictionaryActivity.FullSearchItem findItemAt(int position) {
        for (Object object : items) {
            DictionaryActivity.FullSearchItem searchItem = (DictionaryActivity.FullSearchItem) object;
            if (searchItem.type > position) return searchItem;
            position -= searchItem.type;
        }
        return null;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // The group's dictionary must be selected before super.getItem, which reads from whatever
        // dictionary is current. With separators present, local index 1 becomes dictionary index
        // 0.
        DictionaryActivity.FullSearchItem searchItem = findItemAt(position);
        dictionary.selectDictionary(searchItem.position);
        return super.getItem(toLocalIndex(position) - (hasHeader ? 0 : 1));
    }

    @Override
    public int getViewTypeCount() {
        // Word rows are type 0 and separator rows type 1, so a recycled view is only reused for a
        // row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (toLocalIndex(position) != 0 || hasHeader) ? 0 : 1;
    }


    @Override
    public boolean isEnabled(int position) {
        // Separator rows exist only when no group is partial, and they cannot be clicked.
        return toLocalIndex(position) != 0 || hasHeader;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.list_item, null);
                    holder = new Holder(context,
                            (TextView) convertView.findViewById(R.id.text),
                            (TextView) convertView.findViewById(R.id.pron),
                            (TextView) convertView.findViewById(R.id.source),
                            (TextView)convertView.findViewById(R.id.extra));
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.list_separator, null);
                    // Only headword is set here, so this holder must never reach bindWordItem; the
                    // type switch below keeps it apart.
                    holder = new Holder();
                    holder.headword = (TextView) convertView.findViewById(R.id.title);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        switch (type) {
            case 0: {
                bindWordItem(holder, (WordItem) getItem(position));
                break;
            }
            case 1: {
                DictionaryActivity.FullSearchItem searchItem = findItemAt(position);
                // The separator shows the text of the group it opens.
                holder.headword.setText(searchItem.text);
                break;
            }
        }
        return convertView;
    }
}
