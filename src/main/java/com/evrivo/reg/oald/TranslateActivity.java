/*
 * Shows dictionary articles in a ViewSwitcher whose two SwitcherLayout pages each hold a WebView
 * made by makeView. onCreate attaches the launcher and then either restores a saved word, after
 * initialising the launcher, or builds the translator and calls showTranslate(CURRENT).
 * showTranslate fills the switcher's hidden page, reusing it when it already holds the wanted
 * neighbour or else asking the launcher for the word by intent type or by navigation, then flips
 * to it. The translator, launcher and switcher are shared by every step, and the progress flag is
 * driven by messages 13 and 14 on the translator's handler. A flag in the default
 * SharedPreferences makes onResume reload the shown article.
 */
package com.evrivo.reg.oald;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.evrivo.core.ClientState;
import com.evrivo.core.DialogUtils;
import com.evrivo.core.DictManager;
import com.evrivo.core.Dictionary;
import com.evrivo.core.FastHelpActicle;
import com.evrivo.core.History;
import com.evrivo.core.Launcher;
import com.evrivo.core.ThemeManager;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.settings.SettingsActivity;
import com.evrivo.reg.oald.widget.SwitcherLayout;
import com.evrivo.translation.HTMLBuilder;
import com.evrivo.translation.MyViewJSObject;
import com.evrivo.translation.TranslateImpl;
import com.evrivo.translation.TranslateImpl.ProgressHandler;
import com.evrivo.wrappers.engine.JNIEngine;

/**
 * Shows one article at a time in a two-view switcher; swipes move to the neighbouring word of the
 * current list, the back/forward buttons through the articles opened in this session.
 */
public class TranslateActivity extends TranslateProgressActivity implements View.OnClickListener, ViewSwitcher.ViewFactory {
	
	
	/**
	 * Read from the "additional" extra; when set, the toolbar and add button are hidden, pages get
	 * no gesture detector and no restore text is saved.
	 */
	private boolean additionalMode = false;
	/**
	 * Only set through setSpeakEnabled and read by initViews, which passes it to setToggleVisible.
	 */
	private boolean speakEnabled = false;
	/**
	 * Taken from the "dictId" extra; setToggleVisible hides the toggle when the DictManager lists
	 * contain this id.
	 */
	private int dictId = -1;
	/**
	 * Restore flag captured in onCreate; onResume finishes the activity when the flag has since
	 * become true.
	 */
	private boolean wasLoggedIn;
	
	//from launcher
	private boolean fromDict;
	TranslateImpl translator;

	private History history = new History();
	
	
	
	private int pageIndex = 0;
	
	private ImageButton toggleButton, addButton, backButton, forwardButton;
	
	ViewSwitcher switcher;
	
	
	private RelativeLayout toolbar;
	private ImageButton[] navButtons;
	private Handler handler = new Handler();
	/**
	 * Set by startProgress and cleared by stopProgress; canNavigate refuses swipes while it is
	 * true.
	 */
	volatile private boolean translating;
	/**
	 * Bundle from onCreate, kept so the result of request 1 can restore from it after the launcher
	 * is ready.
	 */
	private Bundle savedState;
		
	private FastHelpActicle fastHelp;
	private static final long hideDelay = ViewConfiguration.getZoomControlsTimeout() + 1000; 
	/**
	 * True when the current dictionary's list type is RegularSearch; canNavigate then always
	 * returns false.
	 */
	boolean regularSearch;

    private GestureDetector gestureDetector;
    private SwitcherFillingListener fillingListener;
	
	private static final String STATE_WORD = "itemState";

	Launcher launcher;
	/**
	 * Starts from the stored show-all setting and is flipped by toggleElements.
	 */
	private boolean elementsVisible;
	
	/**
	 * Type 101 makes showTranslate's CURRENT branch post this serialized item to the launcher.
	 */
	private static Intent buildIntent(WordItem word){
		Intent intent = new Intent();
		intent.putExtra("type", 101);
		intent.putExtra("item", word);
		return intent;
	}

	/**
	 * makes the next onResume reload the current article
	 */
	static void markSettingsChanged(Context context){
		saveSettingsFlag(context, true);
	}

	/**
	 * Stored under key_settings_activity; commit writes synchronously, so the next onResume sees
	 * the value.
	 */
	private static void saveSettingsFlag(Context context, boolean what){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
		prefs.edit().putBoolean("key_settings_activity", what).commit();
	}
	
	/**
	 * Needs an initialised launcher; finishes when there is no bundle or it holds no saved word,
	 * otherwise reloads that word through a type-101 intent.
	 */
	private void restoreState(Bundle on) {
		if(on != null){
			WordItem item = (WordItem) on.getSerializable(STATE_WORD);
			if(item != null){
				initTranslator();
				setIntent(buildIntent(item));
				showTranslate(TranslateDirection.CURRENT);
			}
			else
				finish();
		} else {
			finish();
		}
	}
	
	private void showTranslate(TranslateDirection dir){
		Log.d("Dictionary", "TranslateActivity::showTranslate");
		// getNextView is the page not on screen; it is filled first and only shown by showNext at
		// the end.
		SwitcherLayout content = (SwitcherLayout) switcher.getNextView();
		final WebView webView = (WebView) content.findViewById(R.id.translator_view);
		// A null tag is treated as a page never set up, so the JS bridge, WebView setup and
		// fill-parent layout are done once per page.
		WordItem lastTag = (WordItem) webView.getTag();
		translator.setWebView(webView);
		if(lastTag == null){
			//new view here
			webView.addJavascriptInterface(new MyViewJSObject(this, handler), "evrivo");
			translator.setupWebView(webView);
			ViewGroup.LayoutParams lay = content.getLayoutParams();
			lay.width = ViewGroup.LayoutParams.FILL_PARENT;
			lay.height = ViewGroup.LayoutParams.FILL_PARENT;
			content.setLayoutParams(lay);
		}
		// Set on every call because additionalMode decides whether swipes may navigate on this
		// page.
		content.setGestureDetector(additionalMode ? null : gestureDetector);
		
		// Reuse case: with selected index 5 and FORWARD the wanted index is 6, so a page already
		// tagged with index 6 is shown without a new lookup.
		if(lastTag != null && lastTag.getIndex() == neighbourIndex(dir)){
			translator.clearNavigation();
			translator.saveToHistory(lastTag);
			translator.setSelectedItem(lastTag);
			showWordAndUpdate();
		}else{
			translator.clearPage();
			Intent intent;
			int wordId;
			int type;
			int dictId;
			String word;
			String label;

			// Stays 0 for CURRENT; only the navigation branch assigns it.
			int dir_index = 0;
			
			if(dir == TranslateDirection.CURRENT){
				intent = getIntent();
				// A missing type counts as 100 (word text); 101 carries a WordItem, 102 dictionary
				// and word ids, and any other value just flips pages.
				type = intent.getIntExtra("type", 100);
				dictId = intent.getIntExtra("dictId", -1);
				wordId = intent.getIntExtra("wordId", -1);
				switch(type){
				default: break;
				case 102:
					launcher.showWordAt(dictId, wordId);
					break;
				case 100:
					word = intent.getStringExtra("word");
					label = intent.getStringExtra("label");
					setResultAndSaveText(word, translator.getInitialItem());
					launcher.sendWordMessage(word, dictId, wordId, label);
					break;
				case 101:
					WordItem item = (WordItem)intent.getSerializableExtra("item");
					setResultAndSaveText(null, item);
					launcher.postItem(item);
					break;
				}
			}
			else
			{
				translator.clearNavigation();
				WordItem selectedItem = translator.getSelectedItem();
				// The launcher navigates on the selected item's page number to the neighbour index
				// with eGoToWord.
				dir_index = neighbourIndex(dir);
					launcher.navigate(selectedItem.getPageNumber(), dir_index, HTMLBuilder.NavigationTypeEnum.eGoToWord, "");
			}
		}
		// Runs the in and out animations last set by setupSwitchAnimation.
		switcher.showNext();
	}

	static void openTranslate(TranslateActivity activity, TranslateDirection dir){
		activity.showTranslate(dir);
	}

	/**
	 * sets the switcher animations so that they continue a swipe of the given distance
	 */
	static void setupSwitchAnimation(TranslateActivity activity, boolean forward, float distance){
		// Fraction of the screen width already swiped, capped at 1. Example: 270 px on a 1080 px
		// screen gives 0.25; forward, the new page starts 0.75 widths right, the old one moves
		// from -0.25 to -1, over 500 × 0.75 = 375 ms.
		float part = Math.abs(distance) / activity.getResources().getDisplayMetrics().widthPixels;
		if(part > 1.0f)
			part = 1.0f;
		float inFrom;
		float outTo;
		float outFrom;
		if(forward){
			inFrom = 1.0f - part;
			outTo = -1.0f;
			outFrom = -part;
		}
		else{
			inFrom = part - 1.0f;
			outTo = 1.0f;
			outFrom = part;
		}
		TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, inFrom, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, outFrom, Animation.RELATIVE_TO_SELF, outTo,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		long duration = (long) (500.0f * (1.0f - part));
		inAnimation.setDuration(duration);
		outAnimation.setDuration(duration);
		activity.switcher.setInAnimation(inAnimation);
		activity.switcher.setOutAnimation(outAnimation);
	}
	
	/**
	 * Result code 3 carries both word and item. The remembered text is the item's text unless the
	 * item is null, starred or from the hidden list, in which case lexStr is used; empty text or
	 * additional mode saves nothing.
	 */
	private void setResultAndSaveText(String lexStr, WordItem item){
		setResult(3, new Intent().putExtra("word", lexStr).putExtra("item", item));
		String text = lexStr;
		if(item != null && !item.isStarred() && item.getListType() != JNIEngine.eWordListType.eWordListType_Hidden){
			text = item.getText();
		}
		
		if(!TextUtils.isEmpty(text) && !additionalMode)
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("key_restore_text", text).commit();
	}

	/**
	 * whether there is a neighbouring word to move to in the given direction
	 */
	static boolean canNavigate(TranslateActivity activity, boolean forward){
		// False while progress runs or in regular search; otherwise the index is checked against
		// the word count. Example: count 10, index 9 forward gives false. Note this selects the
		// item's page in the dictionary as a side effect.
		boolean result = true;
		if(!activity.isProgressRunning() && !activity.regularSearch){
			WordItem item = activity.translator.getSelectedItem();
			int index = item.getIndex();
			Dictionary dictionary = activity.launcher.getDictionary();
			dictionary.selectDictionary(item.getPageNumber());
			int count = dictionary.getWordCount();
			if(forward){
				if(index >= count - 1)
					result = false;
			}
			else if(index <= 0){
				result = false;
			}
		}
		else{
			result = false;
		}
		return result;
	}

	/**
	 * Returns -1 when nothing is selected; FORWARD adds one, and any other direction, CURRENT
	 * included, subtracts one.
	 */
	private int neighbourIndex(TranslateDirection dir){
		WordItem item = translator.getSelectedItem();
		int result = -1;
		if(item != null){
			result = item.getIndex();
			if(dir == TranslateDirection.FORWARD)
				result++;
			else
				result--;
		}
		return result;
	}

	static void showConfirmDialog(TranslateActivity activity){
		TranslateDialogListener listener = new TranslateDialogListener(activity);
		Utils.createDialog(Utils.getDialogContext(activity), listener, R.string.hide_alert_message, R.string.hide_alert_title, R.string.hide_alert_negative, R.string.hide_alert_positive).show();
	}

	/**
	 * Minus icon while all elements are shown, plus otherwise; the state is also persisted through
	 * SettingsActivity.
	 */
	private void updateSettingsButton(boolean start){
		toggleButton.setBackgroundResource(start? R.drawable.q_minus : R.drawable.q_plus);
		SettingsActivity.setShowAll(this, start);
	}

	static void disableButtons(TranslateActivity activity){
		activity.setButtonsEnabled(true);
	}

	/**
	 * disables the navigation buttons when start is true, enables them otherwise
	 */
	final synchronized void setButtonsEnabled(boolean start) {
		for(ImageButton b : navButtons)
			b.setEnabled(!start);
	}
	
	/**
	 * Must run before initTranslator and showTranslate, since it assigns the switcher and the
	 * buttons they use.
	 */
	private void initViews(){
		toggleButton = (ImageButton) findViewById(R.id.toggle);
		addButton = (ImageButton) findViewById(R.id.add_to_defs);
		backButton = (ImageButton) findViewById(R.id.back);
		forwardButton = (ImageButton) findViewById(R.id.forward);
		toolbar = (RelativeLayout) findViewById(R.id.top_controls);
		elementsVisible = SettingsActivity.isShowAll(this);
		
		toggleButton.setOnClickListener(new TranslateSettingsClickListener(this));
		// Back, forward and add are handled by this activity's onClick; the toggle has its own
		// listener.
		navButtons = new ImageButton[]{backButton, forwardButton, addButton};
		for(final ImageButton b : navButtons){
			b.setOnClickListener(this);
		}
		Intent intent = getIntent();
		fromDict = intent.getBooleanExtra("dict", false);
		additionalMode = intent.getBooleanExtra("additional", false);
		dictId = intent.getIntExtra("dictId", -1);
		
		updateSettingsButton(elementsVisible);
		setToggleVisible(speakEnabled);

		toolbar.setVisibility(additionalMode ? View.INVISIBLE : View.VISIBLE);
		addButton.setVisibility(additionalMode ? View.INVISIBLE : View.VISIBLE);
		
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		fastHelp = new FastHelpActicle(this);
	}
	
	
	private void hasHideElements(){
		WebView webView = null;
		if(translator != null)
			webView = translator.getWebView();
		if(webView != null)
			webView.loadUrl("javascript:HasHideableElements()");
	}
	
	private void hideElements(){
		if(translator != null)
			translator.hideElements();
	}

	
	/**
	 * Called when request 204 returns; the page change is applied before the button and stored
	 * setting are updated.
	 */
	final void toggleElements(){
		elementsVisible = !elementsVisible;
		if(elementsVisible)
			showAllElements();
		else
			hideElements();
		updateSettingsButton(elementsVisible);
	}

	/**
	 * The translator first sets each button's enabled state; the background drawable is then
	 * picked from that state.
	 */
	private void updateNavButtons(){
		translator.updateNavButtons(backButton, forwardButton);
		backButton.setBackgroundResource(backButton.isEnabled() ? R.drawable.q_back_normal : R.drawable.q_back_press);
		forwardButton.setBackgroundResource(forwardButton.isEnabled() ? R.drawable.q_forward_normal : R.drawable.q_forward_press);
	}

	private void initLauncher(){
		Context context = getApplicationContext();
		launcher.initialize(Utils.getStartParams(context), false);
	}
	
	/**
	 * Needs launcher and switcher; setFactory makes the switcher create its two pages through
	 * makeView.
	 */
	private void initTranslator() {
		translator = new TranslateImpl(this, launcher);
		launcher.setActivity(this);
		switcher.setFactory(this);
		translator.setPageStatusListener(new TranslatePageStatusListener(this));
		regularSearch = (launcher.getDictionary().getListType(launcher.getDictionary().getCurrentDictionaryId()) == JNIEngine.eWordListType.eWordListType_RegularSearch);
	}

	/**
	 * Assumes a selected item; it re-enables navigation and refreshes all buttons and the WebView
	 * for it.
	 */
	final void showWordAndUpdate() {
		WordItem item = translator.getSelectedItem();
		setToggleVisible(item.hasHideableElements());
		setButtonsEnabled(false);
		updateAddButton();
		updateNavButtons();        
        Utils.updateWebView(translator.getWebView());
	}
	
	/**
	 * Add is disabled for a missing item or text, an item already in favourites, or one not from
	 * the Dictionary list.
	 */
	private void updateAddButton(){
		boolean disable;
		WordItem item = translator.getSelectedItem();
		disable = (item == null || item.getText() == null ||
					launcher.getFavoritesManager().contains(item) || item.getListType() != JNIEngine.eWordListType.eWordListType_Dictionary);
		addButton.setBackgroundResource(disable ? R.drawable.q_plus_press : R.drawable.q_plus_normal);
		addButton.setEnabled(!disable);
	}

	private void showAllElements(){
		if(translator != null)
			translator.showAll();
	}
	/**
	 * hides the toggle button for the dictionaries listed by the manager or when v is false
	 */
	public final void setToggleVisible(boolean v){
		int dict = dictId;
		DictManager dm;
		final boolean hide = ((dm = launcher.getDictManager()) != null && dm.getDictionaryLists().contains(dict)) || !v;
		toggleButton.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * For a starred current item, help is cached when no help file exists or the app's version
	 * code exceeds the stored help_version; the HTML is loaded either way unless finishing.
	 */
	@Override
	public final void loadWord(String word) {
		if(!isFinishing()){
			WordItem current = ClientState.getCurrentWordItem();
			if(current != null && current != null){
				if(current.isStarred()){
					boolean show = false;
					if(FastHelpActicle.getHelpFile(this).exists()){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						int version = prefs.getInt("help_version", -1);
						show = Utils.getVersionCode(this) > version;
					}
					else{
						show = true;
					}
					if(show){
						fastHelp.cacheHelp(word);
					}
				}
			}
			translator.loadHtml(word);
		}
	}

	@Override
	public final boolean isAdditional() {
		return additionalMode;
	}

	@Override
	public final Handler getProgressHandler() {
		return translator.getHandler();
	}

	public final void setSpeakEnabled(boolean on) {
		speakEnabled = on;
	}
	
	@Override
	public final boolean isProgressShown(){
		return ((ProgressHandler)translator.getHandler()).isProgressShowing();
	}



	/**
	 * The show message is delayed 1 s, so lookups finishing sooner never show progress;
	 * stopProgress removes it if still pending.
	 */
	@Override
	public final void startProgress() {
		Handler handler = translator.getHandler();
		// 13 shows the progress, 14 hides it
		handler.sendMessageDelayed(Message.obtain(handler, 13), 1000L);
		translating = true;
	}
	
	@Override
	synchronized
	public final boolean isProgressRunning(){
		return translating; 
	}
	
	@Override
	public final void stopProgress() {
		Handler handler = translator.getHandler();
		handler.removeMessages(13);
		handler.obtainMessage(14).sendToTarget();
		translating = false;
	}
	
	public final void refreshButtons(){
		setButtonsEnabled(false);
		updateNavButtons();
	}
	
	/**
	 * Request 1 with result 2 proceeds only if the client is ready and loaded, else finishes; any
	 * other result re-initialises the launcher before restoring.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case 1:
			boolean ready = false;
			switch(resultCode){
			case 2:
				if(ClientState.isReady() && ClientState.isLoaded()){
					ready = true;
					break;
				}
                finish();
				return;
			}
			if(!ready || !launcher.isDictManagerReady())
				initLauncher();

			restoreState(savedState);
			break;
		case 100:
			Utils.handleActivityResult(this, resultCode, data);
			break;
		case 201:
			// Rebinds the launcher to this activity, then opens the URL returned in the result
			// when there is one.
			if(launcher != null)
				launcher.setActivity(this);
			if(data != null){
				String url = data.getStringExtra("url");
				if(url != null && translator != null)
					translator.handleUrl(this, url);
			}
			break;
		case 204:
			if(!isFinishing())
				toggleElements();
			break;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forward:
			translator.previousItem();
			break;
		case R.id.back:
			translator.nextItem();
			break;
		case R.id.add_to_defs:
			launcher.getFavoritesManager().addItem(translator.getSelectedItem());
			Utils.showToast(this, R.string.item_saved);
			updateAddButton();
			break;
		}
	}


	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any dialog still shown by DialogUtils is dismissed before the configuration change is
		// passed on.
		DialogUtils util = DialogUtils.getInstance();
		if(util != null && util.isDialogShowing())
			util.dismiss();
		
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle on) {
		// Window features must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(on);
		wasLoggedIn = ClientState.getRestoreFlag();
		savedState = on;
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.translate);
		gestureDetector = new GestureDetector(this, new SwitcherGestureListener(this));
		fillingListener = new SwitcherFillingListener(this);
		launcher = ((LaunchApplication)getApplication()).attachLauncher(this);
		initViews();
		
		// Without a ready DictManager the launcher is initialised and only saved state is shown; a
		// fresh start with no bundle finishes.
		if(!launcher.isDictManagerReady()){
			initLauncher();
			restoreState(on);
		} else{
			initTranslator();
			showTranslate(TranslateDirection.CURRENT);
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Each page's WebView is stopped, detached and destroyed.
		super.onDestroy();
		// release the web views held by the switcher
		for(int i=0;i<switcher.getChildCount();++i){
			View view = switcher.getChildAt(i);
			if(view instanceof SwitcherLayout){
				SwitcherLayout layout = (SwitcherLayout)view;
				view = layout.findViewById(R.id.translator_view);
				if(view instanceof WebView){
					WebView webView = (WebView)view;
					webView.stopLoading();
					webView.clearView();
					layout.removeView(webView);
					webView.destroy();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key down; its handling happens on key up.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return result;
		return result = super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A showing launcher popup consumes Back without leaving the activity.
			if(launcher.getPopup() != null && launcher.getPopup().isShowing())
				return result;
			result = true;
			// Result reports the initial item; inside a tab group the parent handles Back instead
			// of finishing.
			setResultAndSaveText(null, translator.getInitialItem());
			if(isChild())
				((TabGroupActivity)getParent()).onBackPressed();
			else
				finish();
		}
		else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		boolean isLogged = ClientState.getRestoreFlag();
		// Finishes only when the restore flag turned on after onCreate.
		if(isLogged && isLogged != wasLoggedIn)
			finish();
		else{
	        if(launcher != null){
	        	launcher.setActivity(this);
	        }
	        if(translator != null && translator.getWebView() != null){
	        	translator.getWebView().requestFocus();
	        }
	
	        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_settings_activity", false)){
	        	// Flag cleared before reloading so the article is reloaded once per settings
	        	// change.
	        	saveSettingsFlag(this, false);
	        	setIntent(buildIntent(translator.getSelectedItem()));
	        	showTranslate(TranslateDirection.CURRENT);
	        }

			//open a link left pending by the launcher
	        if (launcher != null) {
		        String word = launcher.getLastQuery();
		        if (word != null && translator != null) {
			    	// Cleared before handling so the pending link opens only once.
			    	launcher.setLastQuery(null);
			    	translator.handleUrl(this, word);
		        }
	        }
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by restoreState under the same key.
		outState.putSerializable(STATE_WORD, translator.getSelectedItem());
	}

	@Override
	public View makeView() {
		View source = getLayoutInflater().inflate(R.layout.viewer, null);
		View webView = null;
		SwitcherLayout content = (SwitcherLayout)source;
		
        content.setGestureDetector(gestureDetector);
        content.setFillingListener(fillingListener);

        int customColor = ThemeManager.getBackgroundColor(this);
        if (source != null){
        	webView = source.findViewById(R.id.translator_view);
        }
        if (webView != null) {
        	webView.setBackgroundColor(customColor);
        }
		return source;
	}

	public interface OnPageStatus{
		abstract public void onPageLoaded();
	    abstract public void onPageError();
		abstract public void onWordChanged(WordItem item);
	}

	public enum TranslateDirection{
		FORWARD,
		BACK,
		CURRENT;

		/**
		 * Maps true to FORWARD and false to BACK; CURRENT is never returned.
		 */
		public static TranslateDirection fromForward(boolean forward){ 
			return forward ? FORWARD : BACK;
		}
	}
}
