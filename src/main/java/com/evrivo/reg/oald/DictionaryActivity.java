/*
 * Drives a dictionary word-list screen with two search modes. In part mode, typed text scrolls the
 * word list to the nearest entry. In full mode, the text is turned into matching word forms and
 * run as a full-text search over each configured list, with one summary row per list that has
 * hits. Typed text reaches search(), which either delays a wildcard query, delays a scroll, or
 * replaces the list adapter. The partialMatch and pendingSearch flags record which kind of result
 * is on screen and steer openWord and refreshMode. Mode, text and scroll position go to default
 * shared preferences on pause; mode and position are read back on create.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evrivo.core.ClientState;
import com.evrivo.core.Dictionary;
import com.evrivo.core.DictionaryWrapper;
import com.evrivo.core.EditTextController;
import com.evrivo.core.IScrollToWord;
import com.evrivo.core.Launcher;
import com.evrivo.core.MorphoOALDHelper;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.core.adapter.DictionaryAdapter;
import com.evrivo.core.adapter.FullSearchTextAdapter;
import com.evrivo.reg.oald.settings.SettingsActivity;
import com.evrivo.wrappers.engine.JNIEngine.eWordListType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DictionaryActivity extends ThemeActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Mode values are stored under "key_mode" and switched by toggleMode; any value other than
	 * these two makes refreshMode and search do nothing.
	 */
	private static final int MODE_PART = 0;
	private static final int MODE_FULL = 1;


	ListView listView;
	EditText searchText;
    int mode;
    private EditTextController editController;
    
    /**
     * First visible row index and its pixel offset. Restored from preferences in onCreate, saved
     * in onPause and after each full-mode open, and set to null by clearListPosition.
     */
    ScrollPosition listPosition;
	
    /**
     * Built together with the activity, so it posts to that thread's looper. Every delayed search
     * and scroll goes through it, which lets search() cancel a waiting one with removeCallbacks.
     */
    private Handler handler = new Handler();
    /**
     * Its word is set just before each wildcard post in search().
     */
    private DelayedSearchRunnable queryRunnable;
    
    DictionaryWrapper dictionaryWrapper;
    /** Last query built from the matching forms of the full search text */
    private String lastQuery;
    /** Set when partial match results are shown */
    private boolean partialMatch;
    /** Set while a wildcard search is scheduled */
    private boolean pendingSearch;
    /** Set when a word has been opened; checked in {@link #onPause()} */
    boolean dirty;

    /**
     * The first pair is used for part-mode scrolling to the typed word. The second pair is used
     * with an empty word after full-search rows are shown.
     */
    IScrollToWord firstScrollListener = new DictionaryScrollToWordListener(this);
    IScrollToWord secondScrollListener = new DictionaryScrollToPositionListener(this);
    /**
     * Each runnable has a single word field, so posting it again overwrites the target of any copy
     * that is still waiting.
     */
    ScrollToWordRunnable firstDelayedScroll = new ScrollToWordRunnable(this, firstScrollListener);
    ScrollToWordRunnable secondDelayedScroll = new ScrollToWordRunnable(this, secondScrollListener);
	private MorphoOALDHelper morphoHelper;

    private final TextWatcher textWatcher = new SearchTextWatcher(this);
    private ImageButton modeButton;
    private ImageButton clearButton;

    Launcher launcher;

    /**
     * One summary row for FullSearchTextAdapter. type holds MODE_FULL for the placeholder row, the
     * word count plus one for hit rows, or the bare word count for the row from
     * showPartialResults. position holds the dictionary list id.
     */
    public class FullSearchItem
	{
		public String text;
		public int type;
		public int position;
		public boolean partial;

		public FullSearchItem(String text, int type, int position)
		{
			super();
			this.text = text;
			this.type = type;
			this.position = position;
		}
	}

    /**
     * Safely retrieve current dictionary.
     * @return Current dictionary instance.
     */
    final synchronized Dictionary getDictionary(){
        // Synchronized on the activity. The result follows the wrapper's current state, so it can
        // change after each dictionaryWrapper.refresh().
        return dictionaryWrapper.getDictionary();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come first: the wrapper, and so getDictionary, is built from this launcher's
		// dictionary manager.
		launcher = ((LaunchApplication)getApplication()).attachLauncher(this);

        dictionaryWrapper = new DictionaryWrapper(launcher.getDictManager());
        queryRunnable = new DelayedSearchRunnable(this);
		morphoHelper = new MorphoOALDHelper(getApplicationContext());
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Both values default to 0, which is the top of the list.
		listPosition = new ScrollPosition(pref.getInt("DictionaryActivity@SavePosition@index", 0),
                pref.getInt("DictionaryActivity@SavePosition@top", 0));

		setContentView(R.layout.main_word_list);

		listView = (ListView) findViewById(R.id.ListViewWords);

		// Starts with the whole current list; setMode below may replace this adapter at once.
		DictionaryAdapter adapter = new DictionaryAdapter(getApplicationContext(), getDictionary());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

        editController = new EditTextController(this);
 		editController.addWatcher(textWatcher);
		editController.setOnEnterListener(new DictionaryEnterListener(this));
 		searchText = editController.getEditText();
	   	
        listView.setOnScrollListener(new DictionaryScrollListener(this));
        
        modeButton = (ImageButton) findViewById(R.id.mode);
        modeButton.setOnClickListener(new DictionarySearchClickListener(this));

        clearButton = (ImageButton) findViewById(R.id.clearHistoryBtn);
        clearButton.setOnClickListener(new HistoryClickListener(this));
        
        // Read only after listView and modeButton are found, because setMode calls refreshMode,
        // which uses both.
        int mode = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("key_mode", MODE_PART);
        setMode(mode);
        
        if (SettingsActivity.isClearBox(getApplicationContext()))
        {
            // The watcher is detached while the box is emptied, so the clearing is not handled as
            // typing, and is attached again afterwards.
            searchText.removeTextChangedListener(textWatcher);
        	clearSearchText();
        	searchText.setCompoundDrawables(null, null, null, null);

        	searchText.addTextChangedListener(textWatcher);
        }
		else
		{
			// Otherwise the last query kept in ClientState is restored; search() stores every
			// query there.
			String client_searchWord = ClientState.getSearchWord();
			searchText.setText(client_searchWord);
		}

	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request codes 201 or 300 with a nonzero result refresh, and only in part mode while
		// plain list results (not partial or wildcard ones) are shown.
		if ((requestCode == 201 || requestCode == 300) && mode == MODE_PART
				&& !partialMatch && !pendingSearch && resultCode != 0)
		{
	        // Rebuilds the whole list first, before any list id carried in the result is applied.
	        refreshMode(-1);

        	// Result 3 carries the word that the next screen navigated to. Its page number (list id)
        	// refreshes the list, and the pending item is consumed so that onResume does not search it again.
        	if (resultCode == 3 && data != null){
                WordItem extra = (WordItem) data.getSerializableExtra("item");
                if (extra != null){
                    refreshMode(extra.getPageNumber());
                    ClientState.takePendingWordItem();
                }

                if (mode == MODE_FULL)
                	search(searchText.getText().toString());
            }
		}
        
        // The same clear-box setting also empties the box on every return from another screen.
        if (SettingsActivity.isClearBox(getApplicationContext()))
        {
            searchText.removeTextChangedListener(textWatcher);
        	clearSearchText();

        	searchText.addTextChangedListener(textWatcher);
        }
	}

	private void attachEditText(EditText view)
	{
		editController.attach(view);
	}

    /**
     * enterMode is a list id, or -1 for "redraw what is current". In part mode, the wrapper is
     * refreshed first so getDictionary sees the current list. For example, enterMode 2 with
     * current id 2 redraws the whole list; enterMode 5 redraws only if the wrapper reports a
     * change and is ready, and then it also jumps to the top and empties the box.
     */
    private void refreshMode(int enterMode)
    {
        switch (mode)
        {
            case MODE_PART: //PART
            {
                dictionaryWrapper.refresh();
                Dictionary ting = getDictionary();

                if(enterMode == -1 || ting.getCurrentDictionaryId() == enterMode){
                	refreshList(true);
                	break;
                }

                if (dictionaryWrapper.hasChanged() && dictionaryWrapper.isReady())
                {
                	refreshList(false);
                	listView.setSelection(0);
                	searchText.setText("");
                }
                break;
            }
            case MODE_FULL: //FULL
            {
            	showFullSearchItem(getDictionary());
            	break;
            }     
            default:
            {
                break;
            }
        }   
    }

    /**
     * onItemClick ignores adapters holding a single row, so this placeholder can never be opened.
     */
    private void showFullSearchItem(Dictionary dict)
	{
		FullSearchItem item = new FullSearchItem(getString(R.string.fullsearch), MODE_FULL,
				dict.getCurrentDictionaryId());
		
		List<FullSearchItem> list = new ArrayList<FullSearchItem>(1);
		list.add(item);
		
        listView.setAdapter(new FullSearchTextAdapter(this, dict, list));
	}

    /**
     * Part mode: items from partial or wildcard results are resolved against the default
     * dictionary, and a null result opens nothing. Plain list items are only marked completed.
     * Full mode: while partial or wildcard results show, a tap copies the word into the box with
     * the cursor at its end instead of opening it.
     */
    private void openWord(WordItem wi)
    {
        switch (mode)
        {
            case MODE_PART: //PART
            {
            	if (partialMatch || pendingSearch)
            		wi = launcher.getDefaultDictionary().resolveWordItem(wi);
            	else wi.markCompleted();
            	if (wi == null) return;
            	
                launchWord(wi);
            	break;
            }
            case MODE_FULL: //FULL
            {
            	if (partialMatch || pendingSearch)
            	{
            		searchText.setText(wi.getText());
            		searchText.setSelection(wi.getText().length());
            		return;
            	}
            	
            	wi = launcher.getDefaultDictionary().resolveWordItem(wi);
            	if (wi == null) return;
            	
            	// The entry opens as a phrase, carrying the morphological query from buildQuery as
            	// its note.
            	wi.setPhrase(true);
            	wi.setNote(lastQuery);

                launchWord(wi);
                
                ListView listView = this.listView;
		        int index = listView.getFirstVisiblePosition();
		        View top = listView.getChildAt(0);                
                // The offset is 0 when no row is laid out yet.
                listPosition = new ScrollPosition(index, top == null ? 0 : top.getTop());
                ScrollPosition.savePosition(listPosition, PreferenceManager.getDefaultSharedPreferences(this));
            	break;
            }     
        }   
    }
    
    /**
     * Sets the word before posting; callers that must not run twice remove the earlier post first.
     */
    private void scheduleSearch(ScrollToWordRunnable runnable, String text, long delay)
    {
    	runnable.word = text;
        handler.postDelayed(runnable, delay);
    }

	private void search(String text)
	{
        // Kept so onCreate can put the text back in the box.
        ClientState.setSearchWord(text);

        // Any waiting wildcard query is dropped, so only the latest text is searched.
        handler.removeCallbacks(queryRunnable);

		// Wildcard text is searched only after 1500 ms with no newer call. pendingSearch marks
		// that these results are coming.
		if (Utils.containsWildcard(text))
		{
			queryRunnable.word = text;
			handler.postDelayed(queryRunnable, 1500);
			pendingSearch = true;
		}
		else switch (mode)
		{
            case MODE_PART:
            {
            	// Set only when the word found for the text in the first configured list does not
            	// prefix-match it. It stays false when there are no such lists.
            	boolean noPrefixMatch = false;
            	Dictionary dict = launcher.getDictManager().getPrimaryDictionary();

            	List<Integer> indecies = launcher.getDictManager().getDictionaryLists();
            	if (indecies != null && !indecies.isEmpty()) {
            		dict.selectDictionary(indecies.get(0));
                    int index = dict.findWordIndex(text);

            		if (!dict.hasPrefixMatch(dict.getWordText(index), text)) noPrefixMatch = true;
            	}
            	// Because of the short-circuit, spelling suggestions are tried only on a prefix
            	// miss. A miss that has suggestions leaves the partial row from hasPartialMatch on
            	// screen and skips the scroll.
            	if (!noPrefixMatch || !hasPartialMatch(text))
            	{
                	// Leaving a partial or wildcard view clears the search and the adapter, then
                	// redraws the whole list before scrolling.
                	if (partialMatch || pendingSearch)
                	{
                		getDictionary().resetSearch();
                    	listView.setAdapter(null);
                        
                        refreshMode(-1);
                        
                        pendingSearch = false;
                        partialMatch = false;
                	}
                	
                    handler.removeCallbacks(firstDelayedScroll);
                    // Debounced at 200 ms, so fast typing scrolls only once.
                    scheduleSearch(firstDelayedScroll, text, 200);
            	}
            	break;
            }
            case MODE_FULL:
            {
            	boolean shown = false;
            	if (!TextUtils.isEmpty(text))
            	{
	            	List<Integer> indecies = launcher.getDictManager().getFullTextSearchLists();
	            	if (!indecies.isEmpty())
	            	{
		            	pendingSearch = false;
		            	partialMatch = false;

		            	List<String> titles = new ArrayList<String>(indecies.size());
		            	List<FullSearchItem> items = new ArrayList<FullSearchItem>(indecies.size());
		            	
			    		Dictionary dict = getDictionary();
			    		// Saved because both loops below select other lists; it is restored after
			    		// them.
			    		int currentIndex = dict.getCurrentDictionaryId();
			    		
			    		dict.resetSearch();
			    		
			    		String morphoText = buildQuery(text);
			    		lastQuery = morphoText;

		            	// Only the first list whose doFullTextSearch returns 0 is sorted by
		            	// relevance to the raw text; the flag then blocks any further sorting.
		            	boolean selected = true;
			    		for (int index : indecies) 
			    		{
			    			dict.selectDictionary(index);
			    			titles.add(dict.getCurrentListInfo().getWord(Utils.getInterfaceLanguageCode()));

			    			String query = dict.prepareQueryForFullTextSearch(morphoText, index);
			    			if (query == null) query = morphoText;
			    			    int wi = dict.doFullTextSearch(query);

			    			    if (selected && wi == 0)
			    			    {
			    			        dict.sortSearchListRelevant(dict.getCurrentDictionaryId(), text, dict.prepareQueryForSortingSearchResults(text));
			    			        selected = false;
			    			    }
			    		}
			    		
			    		// The second pass walks every list but counts only regular-search ones. It
			    		// pairs the n-th such list with the n-th title from the first loop. For
			    		// example, titles [A, B] with regular lists at ids 3 and 4 holding 0 and 7
			    		// words give one row: (B, 8, 4).
			    		int count = dict.getListCount();
			    		boolean notFound = true;
			    		int titleIndex = 0;
			    		for (int j=0; j<count; j++)
			    		{
			    			dict.selectDictionary(j);
			    			if (dict.getCurrentListInfo().getType() != eWordListType.eWordListType_RegularSearch) continue;
			    			if (dict.getWordCount() > 0 && titles.size() > titleIndex)
			    			{
				    			FullSearchItem item = new FullSearchItem(titles.get(titleIndex), dict.getWordCount() + 1, j);
				    			items.add(item);
				    			notFound = false;
			    			}
			    			titleIndex++;
			    		}
			    		
			    		dict.selectDictionary(currentIndex);
			    		
			    		// With no full-text hits, spelling suggestions are tried; if there are
			    		// none either, the placeholder row is shown below.
			    		if (notFound)
			    		{
			    			shown = hasPartialMatch(text);
			    		}
			    		else
			    		{
					        listView.setAdapter(new FullSearchTextAdapter(this, dict, items));
					        // An empty target after 10 ms lets the scroll listener position the
					        // new rows.
					        scheduleSearch(secondDelayedScroll, "", 10);
					        shown = true;
			    		}
	            	}
            	}
            	if (!shown)
            		showFullSearchItem(getDictionary());
            	break;
            }
            default:
            {
                break;
            }
	    		
		}
        
	}

    /**
     * A full rebuild replaces the adapter with the single summary row. Otherwise the existing
     * adapter just redraws.
     */
    private void refreshList(boolean wholeList)
    {
    	DictionaryAdapter adapter;
        if ((adapter = (DictionaryAdapter) listView.getAdapter()) == null || wholeList)
        {
        	showPartialResults(getDictionary());
        }
        else adapter.notifyDataSetChanged();
    }
    
	/** Clears the search text. */
    private void clearSearchText()
    {
    	searchText.setText("");
        
    }

    /**
     * The button background shows the new mode, and refreshMode(-1) rebuilds the list for it.
     * modeButton and listView must already be set.
     */
    private void setMode(int newMode)
    {
        mode = newMode;
        modeButton.setBackgroundResource(mode == MODE_PART ? R.drawable.searchlistbutton : R.drawable.searchindexbutton);
        refreshMode(-1);
    }

    /**
     * Shows a single item with the word count of the current list.
     */
	private void showPartialResults(Dictionary dict)
	{
		// Unlike the other summary rows, text is null and type is the bare word count, without the
		// extra one.
		List<FullSearchItem> list = new ArrayList<FullSearchItem>(1);
		
		FullSearchItem item = new FullSearchItem(null, dict.getWordCount(), dict.getCurrentDictionaryId());
		item.partial = true;
		
		list.add(item);

		listView.setAdapter(new FullSearchTextAdapter(this, dict, list));
	}

	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
		// Single-row adapters hold only a summary row, so taps on them do nothing.
		if (parent.getCount() == 1) return;
        openWord((WordItem)parent.getAdapter().getItem(position));
    }

	private void launchWord(WordItem wi)
	{
        // Setting dirty makes the next onPause store the mode, the text and the partial or
        // wildcard flag.
        dirty = true;
		Utils.openTranslation(this, wi);

	}

	/**
	 * Runs a spelling search on the refreshed current dictionary. With hits, it sets partialMatch
	 * and shows one row with count plus one. With none, it resets the search, refreshes the
	 * wrapper and returns false, leaving the adapter unchanged.
	 */
	private boolean hasPartialMatch(String text)
	{
		dictionaryWrapper.refresh();
		Dictionary dict = getDictionary();
		dict.resetSearch();
		
		dict.doSpellingSearch(text);
		if (dict.getWordCount() > 0)
		{
			partialMatch = true;
			
			List<FullSearchItem> li = new ArrayList<FullSearchItem>(1);
			FullSearchItem item = new FullSearchItem(getString(R.string.fullsearch_partial),
					dict.getWordCount() + 1, dict.getCurrentDictionaryId());
			li.add(item);
			
	        listView.setAdapter(new FullSearchTextAdapter(this, dict, li));
			return true;
		}
		
		dict.resetSearch();
		
		dictionaryWrapper.refresh();
		return false;
	}

    /**
     * Splits on spaces and commas and swaps each token for its matching form. For example, "run,
     * fast" gives the two forms joined by one space; the trailing space is removed, and empty text
     * gives "".
     */
    private String buildQuery(String text)
    {
    	StringTokenizer st = new StringTokenizer(text, " ,");
    	StringBuilder builder = new StringBuilder();
    	
    	while (st.hasMoreTokens())
    	{
    		String w = st.nextToken();
    		builder.append(morphoHelper.getMatchingForm(w)).append(" ");
    	}
    	
        if (builder.length() > 0)
        	builder.deleteCharAt(builder.length() - 1);
        	
        return builder.toString(); 
    }

    /**
     * These static entry points let the separate listener and runnable classes reach private
     * members.
     */
    static void callAttachEditText(DictionaryActivity activity, EditText text)
    {
        activity.attachEditText(text);
    }

    static void callShowPartialResults(DictionaryActivity activity, Dictionary dict)
    {
        activity.showPartialResults(dict);
    }

    static void callSearch(DictionaryActivity activity, String text)
    {
        activity.search(text);
    }

    /** Opens the word typed in the search box, or re-attaches the box if it is not found. */
    static void openEnteredWord(DictionaryActivity activity)
    {
        WordItem wi = activity.getDictionary().lookupWordItem(activity.searchText.getText().toString(), -1, true);
        // If the typed text gives no valid item, the box is re-attached and nothing opens.
        if (Utils.isValidItem(wi))
            activity.openWord(wi);
        else
            activity.attachEditText(activity.searchText);
    }

    static void callShowFullSearchItem(DictionaryActivity activity, Dictionary dict)
    {
        activity.showFullSearchItem(dict);
    }

    static void toggleMode(DictionaryActivity activity)
    {
        activity.setMode(activity.mode == MODE_PART ? MODE_FULL : MODE_PART);
    }

    /**
     * Always returns true.
     */
    static boolean markDirty(DictionaryActivity activity)
    {
        activity.dirty = true;
        return true;
    }

    /**
     * Always returns null. The next onPause then saves a null position.
     */
    static ScrollPosition clearListPosition(DictionaryActivity activity)
    {
        activity.listPosition = null;
        return null;
    }

    @Override
	protected void onPause()
	{
		super.onPause();
		
        // A waiting wildcard query must not run while the screen is away.
        handler.removeCallbacks(queryRunnable);
		
        editController.hideKeyboard(searchText);
        ScrollPosition.savePosition(listPosition, PreferenceManager.getDefaultSharedPreferences(this));

        // Only the first pause after a word is opened writes the flag for partial or wildcard
        // results; dirty is cleared right away. Other pauses write just the text and mode.
        if (dirty){
            dirty = false;
            int mode = this.mode;
            String text = searchText.getText().toString();
            boolean extra = partialMatch || pendingSearch;

            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putInt("key_mode", mode);
            if (text != null) edit.putString("key_text", text);
            edit.putBoolean("key_other_search", extra);
            edit.commit();
            
            attachEditText(searchText);
        }
        else {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putString("key_text", searchText.getText().toString());
            edit.putInt("key_mode", mode);
            edit.commit();
        }
	}

    @Override
	protected void onResume()
	{
		super.onResume();

        // The clear-history button shows only when history holds entries.
        clearButton.setVisibility(launcher.getHistoryManager().count() > 0 ? View.VISIBLE : View.GONE);
        // Redraws rows from current data, which may have changed on another screen.
        if (listView.getAdapter() != null) {
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }

        final WordItem wi = ClientState.takePendingWordItem();
        // A pending item that is not starred refreshes the list by its page number (list id). Setting the
        // text back re-fires the watcher for that text.
        if (wi != null && !wi.isStarred()){
            refreshMode(wi.getPageNumber());
            String word = searchText.getText().toString();
            searchText.setText(word);
        }

		// Follows the scaled font size, capped at 20.
		searchText.setTextSize(Math.min(Utils.getScaledFontSize(), 20));
        
        searchText.requestFocus();
        // Selects the whole text so new typing replaces it.
        searchText.setSelection(0, searchText.getText().length());
        editController.showKeyboard(searchText);
	}

}
