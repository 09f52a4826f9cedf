/*
 * Shows a text with the requested words highlighted as tappable spans and translates the first
 * word in a WebView below it. onCreate reads the "list", "str" and "words" extras, builds the
 * highlighted text, sets up the views and translator, then calls translateWord. translateWord
 * looks the word up in the chosen list; when morphology yields more than one other form present in
 * the dictionary it shows a choice dialog, otherwise it asks the launcher to look the word up.
 * Progress uses a ProgressHandler owned by this activity.
 */
package com.evrivo.reg.oald;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrivo.core.Dictionary;
import com.evrivo.core.Launcher;
import com.evrivo.core.ThemeManager;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.morphology.WordForm;
import com.evrivo.translation.TranslateImpl;
import com.evrivo.translation.TranslateImpl.ProgressHandler;

import java.util.ArrayList;

public class TranslateStrActivity extends TranslateProgressActivity {
	/**
	 * Dismissed on configuration change, because translateWord shows it again when still needed.
	 */
	private AlertDialog alertDialog;
	TranslateImpl translator;
	String baseWord;
	SpannableStringBuilder highlightedText;
	TextView textView;
	WebView webView;
	ViewGroup clickArea;
	String word;
	private Handler progressHandler;
	
	Launcher launcher;
	Dictionary dictionary;
	private int listType;
	/**
	 * Item texts for which the choice dialog was shown; openSelectedWord looks up baseWord instead
	 * of word for these.
	 */
	ArrayList matchedWords;
	String pendingText;
	/**
	 * Set on the first highlighted match so only one match gets the background colour, until
	 * clearHighlightSpan resets it.
	 */
	Object highlightSpan;
    
    
    /**
     * highlights the first whole-word match at or after startSearch;
     * returns the position after it, or -1 when there is none
     */
    private int highlightMatch(String words, String sourceText, int startSearch, SpannableStringBuilder result){
    	// Example: "cat" in "concat cat." is first found at 3 after 'n' and rejected; the search
    	// resumes at 6, finds 7 between a space and '.', highlights 7 to 10 and returns 10.
    	int indexOf;
    	String delims = " .,!?;:()~/[]<>\n";
    	while(true){
    		indexOf = sourceText.indexOf(words, startSearch);
    		if(indexOf == -1)
    			return indexOf;
    		// A match at the start of the text counts as bounded on the left; the right side is
    		// checked only when text follows the match.
    		boolean delim = indexOf > 0 && delims.indexOf(sourceText.charAt(indexOf - 1))  != -1 || indexOf > 0 == false;

    		int endIndex = indexOf + words.length();
    		if(endIndex < sourceText.length()){
    			delim = delim && delims.indexOf(sourceText.charAt(endIndex)) != -1;
    		}
    		
    		if(delim)
    			break;
    		else{
    			startSearch = indexOf + words.length();
    		}
    	}
		int endIndex = indexOf + words.length();
		if(highlightSpan == null){
			highlightSpan = new BackgroundColorSpan(Color.rgb(0xff, 0x92, 0x00));
			result.setSpan(highlightSpan, indexOf, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		result.setSpan(new TextAppearanceSpan(this, android.R.style.TextAppearance_Large), indexOf, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// This span makes the match tappable, and LinkMovementMethod in initViews delivers the
		// taps.
		result.setSpan(new TranslateStrUrlSpan(this, words), indexOf, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		startSearch = indexOf + words.length();
    	return startSearch;
    }

    /**
     * Each word is searched from the end of the previous match, so words are matched in list
     * order.
     */
    private SpannableStringBuilder buildHighlightedText(String text, ArrayList words){
    	SpannableStringBuilder result = new SpannableStringBuilder();
    	result.append(text);
    	int start = 0;
    	for(Object word : words)
    		start = highlightMatch((String)word, text, start, result);
    	
    	return result;
    }

	static Object clearHighlightSpan(TranslateStrActivity activity) {
		activity.highlightSpan = null;
		return null;
	}

	/**
	 * Does nothing without a word; words listed in matchedWords open baseWord, others are looked
	 * up with the last flag set.
	 */
	static void openSelectedWord(TranslateStrActivity activity) {
		if(activity.word != null){
			activity.applyListType();
			Utils.openTranslation(activity,
					activity.matchedWords.contains(activity.word) ? activity.dictionary.lookupWordItem(activity.baseWord, -1, false)
					: activity.dictionary.lookupWordItem(activity.word, -1, true));
		}
	}
    
	/**
	 * Selects the list given by the "list" extra, which is -1 when missing.
	 */
	final void applyListType() {
		dictionary.selectDictionary(listType);
	}
	
	private void initViews(){
		setContentView(R.layout.translate_browser);
		// Selects the current dictionary id on the launcher's dictionary before the title is set
		// from it.
		launcher.getDictionary().selectDictionary(dictionary.getCurrentDictionaryId());
		Utils.setTitle((TextView)findViewById(R.id.article_title), dictionary);
		textView = (TextView)findViewById(R.id.result_text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(highlightedText);
		textView.setOnTouchListener(new SpanClearTouchListener(this));
		webView = (WebView)findViewById(R.id.webView);
		clickArea = (ViewGroup) findViewById(R.id.clickArea);
		clickArea.setOnClickListener(new TranslateStrClickListener(this));
		webView.setOnTouchListener(new TranslateStrTouchListener(this));
		translator = new TranslateImpl(this, launcher);
		translator.setWebView(webView);
		translator.setupWebView(webView);
		translator.setPageStatusListener(new TranslateStrPageStatusListener(this));
	}
	
	/**
	 * A lookup failure or at most one alternative form falls through to a direct launcher lookup
	 * of word.
	 */
	final void translateWord() {
		applyListType();
		launcher.setActivity(this);
		WordItem item = dictionary.lookupWordItem(word, -1, false);
		boolean emptyItem = !Utils.isValidItem(item);
		if(!emptyItem){
			// A morphology failure is only logged, and the lookup goes on without forms.
			try { item.setMorphoState(dictionary.getMorphoState(item.getText())); } catch (Exception e) { Log.e("OALD", "TranslateStrActivity::translate", e); }
			if(item.hasMorphoState()){
				if(item.getMorphoState().forms.length > 0){
					ArrayList possibleForms = new ArrayList();
					for(WordForm form : item.getMorphoState().forms){
						String formText = form.word;
						if(!item.getText().equalsIgnoreCase(formText)){
							if(Utils.hasWord(dictionary, formText)){
								possibleForms.add(formText);
							}
						}
					}
					// More than one other form is needed; forms equal to the item text (ignoring
					// case) or absent from the dictionary were skipped.
					if(possibleForms.size() > 1){
						matchedWords.add(item.getText());
						CharSequence[] dialogItems = new CharSequence[possibleForms.size()];
						for(int i=0;i<dialogItems.length;++i)
							dialogItems[i] = (CharSequence)possibleForms.get(i);
						alertDialog = new AlertDialog.Builder(this).setItems(dialogItems, new ChoiceDialogListener(this, possibleForms))
							.setCancelable(true).setOnCancelListener(new SelectionCancelListener(this)).create();
						alertDialog.show();
						// The launcher lookup is skipped here; the dialog's listeners receive the
						// choice or the cancel.
						return;
					}
				}
			}
		}
		launcher.lookUpWord(word);
	}
	
	@Override
	public final void loadWord(String word){
		translator.loadHtml(word);
	}
	
	@Override
	public final boolean isAdditional() {
		return false;
	}

	@Override
	public final Handler getProgressHandler(){
		return progressHandler;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(alertDialog != null)
			alertDialog.dismiss();
		
		ThemeManager.applyTheme(this);
		// The layout is rebuilt and the word translated again after the theme is reapplied.
		setContentView(R.layout.translate_browser);
		initViews();
		translateWord();
	}

    @Override
    protected void onCreate(Bundle on) {
        super.onCreate(on);
        launcher = ((LaunchApplication)getApplicationContext()).attachLauncher(this);
        // Without a ready DictManager the activity finishes and no extras are read.
        if(!launcher.isDictManagerReady()){
        	finish();
        }else{
			setResult(RESULT_OK);
	        listType = getIntent().getIntExtra("list", -1);
	        dictionary = launcher.getDictionary();
	        applyListType();
	        progressHandler = new ProgressHandler(this);
	        
	        String text = getIntent().getStringExtra("str");
	        ArrayList words = getIntent().getStringArrayListExtra("words");
	        matchedWords = new ArrayList();
	        // The words extra must be non-empty; its first entry is the word translated.
	        word = (String) words.get(0);
	        
	        highlightedText = buildHighlightedText(text, words);
	        initViews();
	        translateWord();
        }
    }
}
