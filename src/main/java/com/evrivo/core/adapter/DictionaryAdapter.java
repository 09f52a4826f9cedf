/*
 * Shows a Dictionary's word list as list rows, with count and items taken straight from the
 * dictionary by position. Each row's four text views are cached in a Holder stored as the view
 * tag, so recycled rows skip the view lookups. The static bindWordItem does all row formatting and
 * is shared with the cursor and full-search adapters, so a change to it affects every one of those
 * lists.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrivo.core.Dictionary;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.R;

public class DictionaryAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    protected Dictionary dictionary;

    public DictionaryAdapter(Context context, Dictionary dictionary) {
        this.context = context;
        this.dictionary = dictionary;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dictionary.getWordCount();
    }

    @Override
    public Object getItem(int position) {
        // The result depends on which dictionary is currently selected; FullSearchTextAdapter
        // selects one before calling this.
        return dictionary.lookupWordItem(null, position, false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new Holder(context,
                    (TextView) convertView.findViewById(R.id.text),
                    (TextView) convertView.findViewById(R.id.pron),
                    (TextView) convertView.findViewById(R.id.source),
                    (TextView)convertView.findViewById(R.id.extra));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the Holder made when it was first inflated.
            holder = (Holder) convertView.getTag();
        }
        bindWordItem(holder, (WordItem) getItem(position));
        return convertView;
    }

    /**
     * Every optional view is set to GONE before the needed ones are shown, because recycled rows
     * keep the state of their last item. With a display word, the headword shows it, the raw text
     * moves to the source view and the pronunciation to extra. Without one, the raw text stays as
     * headword, in italics when the base form is "*", and the pronunciation gets its own view.
     */
    public static void bindWordItem(Holder holder, WordItem item) {
        // All four views get the same scaled size on every bind, so a new scale shows up the next
        // time a row is bound.
        float fontsize = Utils.getScaledFontSize();
        holder.headword.setTextSize(fontsize);
        holder.pronunciation.setTextSize(fontsize);
        holder.sourceWord.setTextSize(fontsize);
        holder.extra.setTextSize(fontsize);

        holder.headword.setText(item.getText());
        holder.pronunciation.setVisibility(ViewGroup.GONE);
        holder.sourceWord.setVisibility(ViewGroup.GONE);
        holder.extra.setVisibility(ViewGroup.GONE);
        if (item.getDisplayWord() != null) {
            holder.sourceWord.setVisibility(ViewGroup.VISIBLE);

            holder.headword.setText(item.getDisplayWord());
            holder.sourceWord.setText(item.getText());
            if (item.getPronunciation() != null) {
                holder.extra.setVisibility(ViewGroup.VISIBLE);
                holder.extra.setText(item.getPronunciation());
            }
        } else {
            if(item.getBaseForm() != null && item.getBaseForm().equals("*")) {
                SpannableString spanString = new SpannableString(item.getText());
                spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
                holder.headword.setText(spanString);
            }
            if (item.getPronunciation() != null) {
                holder.pronunciation.setVisibility(ViewGroup.VISIBLE);
                holder.pronunciation.setText(item.getPronunciation());
            }
        }
    }
}
