/*
 * Lists the words similar to a search string, both taken from the "str" and "words" intent extras,
 * and passes item taps to SimilarItemClickListener. The activity finishes without showing anything
 * when the launcher's dictionary manager is not ready or either extra is missing.
 */
package com.evrivo.reg.oald;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;

import java.util.ArrayList;

public class SimilarItemsActivity extends ThemeActivity {
  ListView listView;
  private ArrayList words;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LaunchApplication application = (LaunchApplication)getApplicationContext();
    Launcher l = application.attachLauncher(this);

    if (!l.isDictManagerReady()) {
      finish();
    } else {
      String w = getIntent().getStringExtra("str");
      words = getIntent().getStringArrayListExtra("words");

      if (w == null || words == null) {
        finish();
        return;
      }

      setContentView(R.layout.similar_list);
      Utils.setTitle((TextView)findViewById(R.id.header_title), l.getDictionary());
      ((TextView)findViewById(R.id.similarsFor)).setText(getString(R.string.similars_for, w));
      listView = (ListView)findViewById(android.R.id.list);
      // Each word fills the similarItem text view inside one similar_item row.
      listView.setAdapter(new ArrayAdapter(this, R.layout.similar_item, R.id.similarItem, words));
      listView.setOnItemClickListener(new SimilarItemClickListener(this));
    }
  }
}
