/*
 * Caches the four text views of a list_item row so binding skips findViewById, and gives each the
 * default typeface once, when the Holder is built. The empty constructor leaves every field null;
 * separator rows then set only headword.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrivo.core.Utils;
import com.evrivo.reg.oald.R;

public class Holder {
    TextView headword;
    TextView pronunciation;
    TextView sourceWord;
    TextView extra;

    public Holder() {
    }

    public Holder(Context context, View view) {
        this(context, (TextView) view.findViewById(R.id.text), (TextView) view.findViewById(R.id.pron), (TextView) view.findViewById(R.id.source), (TextView)view.findViewById(R.id.extra));
    }

    public Holder(Context context, TextView headword, TextView pron, TextView source, TextView extra) {
        this.headword = headword;
        this.pronunciation = pron;
        this.sourceWord = source;
        this.extra = extra;
        headword.setTypeface(Utils.getDefaultTypeface(context));
        pron.setTypeface(Utils.getDefaultTypeface(context));
        source.setTypeface(Utils.getDefaultTypeface(context));
        extra.setTypeface(Utils.getDefaultTypeface(context));
    }
}
