/*
 * Serves a lookup request from another app: the start intent must carry "client", "query" and
 * "value" extras, or the activity cancels at once. While no dictionary is held, onStart takes one
 * from the launcher, shows a blocking progress dialog, switches to the dictionary named by the
 * query URI's dictId and starts PrepareWordsTask. The static methods take the activity as an
 * argument; each outcome ends the activity with its own result code: 10 for an opened entry, 11
 * for no dictionary or a similar-word error, 12 for a word list, 13 for similar words and 14 for
 * no match.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrivo.core.Dictionary;
import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.morphology.WordForm;

import java.util.ArrayList;

public class StartTranslateActivity extends Activity {
  /**
   * Parsed from the "query" extra; only its dictId parameter is read.
   */
  private Uri queryUri;
  /**
   * The "value" extra, which is the text being looked up; it is shown in the no-match message and
   * passed on to the list screens.
   */
  String searchValue;
  /**
   * Candidate words read by the show methods; showSingle uses only element 0.
   */
  ArrayList words;
  private Launcher launcher;

  ProgressDialog progressDialog;

  /**
   * Null until onStart obtains it, so the preparation runs at most once for each instance that
   * gets a dictionary.
   */
  Dictionary dictionary;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent() == null || !getIntent().hasExtra("client") ||
        !getIntent().hasExtra("query") || !getIntent().hasExtra("value")) {
      Log.e("Open Dictionary API UI", "[" + getPackageName() + "] Wrong params",
              new IllegalArgumentException("Wrong params in start intent. Check 'client', 'query', 'value' params."));
      setResult(RESULT_CANCELED, new Intent());
      finish();
    } else {
      setContentView(new LinearLayout(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      LaunchApplication application = (LaunchApplication)getApplication();
      launcher = application.getReadyLauncher(this);
      queryUri = Uri.parse(getIntent().getStringExtra("query"));
      searchValue = getIntent().getStringExtra("value");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".onStart(): getIntent(): " + getIntent());

    if (dictionary == null) {
      Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareDictionary(): launcher: " + launcher);

      // The assignment inside the condition stores the dictionary only when the manager is ready;
      // a null result also counts as unavailable.
      if (launcher.isDictManagerReady() && (dictionary = launcher.getDictionary()) != null) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        int dictId = dictionary.getCurrentDictionaryId();
        // A query URI without a numeric dictId keeps the current dictionary; on a mismatch the
        // requested one is selected.
        int requestedId = dictId;
        try {
          // A missing parameter gives null, which parseInt rejects like non-numeric text, so
          // requestedId stays the current id; dictId=7 while 3 is current selects 7.
          requestedId = Integer.parseInt(queryUri.getQueryParameter("dictId"));
        } catch (NumberFormatException e) {
        }
        if (dictId != requestedId) {
          launcher.selectDictionary(requestedId);
        }

        PrepareWordsTask task = new PrepareWordsTask(this);
        task.execute();

        Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareDictionary(): launcher.getDictionary(): " +
                launcher.getDictionary().getHandle());
      } else {
        showNoDictionary();
      }
    }
  }

  final void showNoDictionary() {
    Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".showNoDictionary(): words: "+ words);
    Utils.showMessage(this, R.drawable.evrivo_logo, R.string.dictionary_not_available);
    setResult(11, new Intent());
    finish();
  }

  final void showNoMatch() {
    Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".showNoMatch(): words: "+ words);
    Utils.showMessage(this, R.drawable.evrivo_logo, R.string.translate_error_word_not_found,
            searchValue);
    setResult(14, new Intent());
    finish();
  }

  final void showWordItem(WordItem wordItem) {
    Utils.openTranslation(this, wordItem);
    setResult(10, new Intent());
    finish();
  }

  /**
   * Dismisses only a dialog that is showing on an activity that is not finishing, but always drops
   * the reference, so later calls do nothing.
   */
  static void dismissProgress(StartTranslateActivity activity) {
    if (activity.progressDialog != null) {
      if (activity.progressDialog.isShowing() && !activity.isFinishing()) {
        activity.progressDialog.dismiss();
      }
      activity.progressDialog = null;
    }
  }

  static void showSingle(StartTranslateActivity activity) {
    Log.d("Open Dictionary API UI", activity.getClass().getSimpleName() + ".showSingle(): words: " + activity.words);
    WordItem wordItem = activity.dictionary.lookupWordItem((String) activity.words.get(0), -1, false);
    if (wordItem.getCount() == -1) {
      // Not found as typed: try the word's base forms instead.
      WordItem morphItem = activity.dictionary.lookupWordItem((String) activity.words.get(0), -1, true);
      // When base forms exist, the first one found in the dictionary is opened. If none match, the
      // caller is told of no match.
      if (morphItem.getMorphoState() != null && morphItem.getMorphoState().forms.length > 0) {
        // Forms are tried in order; with forms a and b where only b is found, b's entry opens.
        for (WordForm form : morphItem.getMorphoState().forms) {
          WordItem formItem = activity.dictionary.lookupWordItem(form.word, -1, false);
          if (formItem.getCount() != -1) {
            activity.showWordItem(formItem);
            return;
          }
        }
        activity.showNoMatch();
      } else {
        activity.showNoMatch();
      }
    } else {
      activity.showWordItem(wordItem);
    }
  }

  static void showMultiple(StartTranslateActivity activity) {
    Log.d("Open Dictionary API UI", activity.getClass().getSimpleName() + ".showMultiple(): words: " + activity.words);
    // Hands the whole word list to TranslateStrActivity, along with the current dictionary id
    // under "list" and the search text under "str".
    activity.startActivity(new Intent(activity, TranslateStrActivity.class)
            .putExtra("list", activity.dictionary.getCurrentDictionaryId())
            .putExtra("str", activity.searchValue)
            .putExtra("words", activity.words));
    activity.setResult(12, new Intent());
    activity.finish();
  }

  static void showSimilar(StartTranslateActivity activity) {
    Log.d("Open Dictionary API UI", activity.getClass().getSimpleName() + ".showSimilar(): words: " + activity.words);
    // SimilarItemsActivity finishes unless both "str" and "words" are present, so both extras are
    // set here.
    activity.startActivity(new Intent(activity, SimilarItemsActivity.class)
            .putExtra("str", activity.searchValue)
            .putExtra("words", activity.words));
    activity.setResult(13, new Intent());
    activity.finish();
  }

  static void showSimilarError(StartTranslateActivity activity) {
    Log.d("Open Dictionary API UI",
            activity.getClass().getSimpleName() + ".showSimilarError(): words: " + activity.words);
    // Reported to the caller exactly like a missing dictionary.
    activity.showNoDictionary();
  }
}
