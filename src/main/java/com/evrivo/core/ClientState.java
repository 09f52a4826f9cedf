/*
 * Holds the app's user state in static fields of a class that is never instantiated: search word,
 * flags, font size, storage settings, dictionary and page indices, and word items to restore. Most
 * accessors synchronize on the class, but the restore flag, dictionary index and word item
 * accessors do not. loadPreferences and savePreferences move a subset of the fields to and from
 * SharedPreferences under the same keys. Only loadPreferences sets the flag that isLoaded reports.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Encapsulates dynamic user state: s.e. text search query, font size and
 * so on.
 */
public final class ClientState
{

	/**
	 * Private constructor, this class should be used only as storage without
	 * instantiation
	 */
	private ClientState()
	{
	}

	private static boolean initialized = false;

	/**
	 * Flag indicating application is ready for use.
	 */
	private static boolean ready = false;

	/**
	 * Sets ready flag. Once ready flag is set to true it never changes.
	 */
	public static synchronized void markReady()
	{
		ready = true;
	}

	/**
	 * Indicates application is ready for use.
	 * 
	 * @return State of application
	 * 
	 * @see #markReady
	 */
	public static synchronized boolean isReady()
	{
		return ready;
	}

	/**
	 * Package-visible and read through getLanguage; starts as English until setLanguage changes
	 * it.
	 */
	static Language currentLanguage = Language.English;

	private static String searchWord;

	private static boolean autoSaveEnabled = false;

	private static boolean showHints = true;

	private static boolean wordListFlag;
	private static boolean secondaryFlag;
	private static boolean fullTextFlag;

	/**
	 * Persisted under the key "r" by loadPreferences, savePreferences and saveRestoreFlag.
	 */
	private static boolean restoreFlag = false;

	private static boolean trialMode = false;

	private static boolean useDefaultFont = true;
	private static boolean offlineMode = false;

	private static boolean fastSearch = false;
	/**
	 * Zero until loadFontSize or setFontSize runs; loadPreferences does not touch it.
	 */
	private static int fontSize;

	private static boolean preferencesLoaded;

	/**
	 * These three default to 1 when loadPreferences finds no stored value.
	 */
	private static int storageSound;
	private static int storageBase;
	private static int storageMorph;

	private static boolean soundBase;
	private static boolean wordBase;
	private static boolean morphBase;
	private static boolean showLoadKeyboard = true;

	/**
	 * Index of the current dictionary.
	 */
	private static int dictIndex;

	/**
	 * Written by setPageIndex; no getter in this class reads it.
	 */
	private static int pageIndex;

	/**
	 * Current word item to restore.
	 */
	private static WordItem currentWordItem;

	/**
	 * Pending item restore. It is cleared once taken.
	 */
	private static WordItem pendingWordItem;

	public static boolean getRestoreFlag()
	{
		return restoreFlag;
	}

	public static void setRestoreFlag(boolean flag)
	{
		restoreFlag = flag;
	}

	/**
	 * Reads each key with a default for when it is absent, for example StorageBase 1, WordBase
	 * false, ShowLoadKeyboard true and SearchWord empty. Fields outside this set, such as fontSize
	 * and the list flags, keep their current values.
	 */
	public static synchronized void loadPreferences(SharedPreferences prefs)
	{
		/* Get restore prefs */
		final boolean restore = prefs.getBoolean("r", false);
		restoreFlag = restore;
		final int sBase = prefs.getInt("StorageBase", 1);
		final int sMorph = prefs.getInt("StorageMorph", 1);
		final int sSound = prefs.getInt("StorageSound", 1);
		final boolean isWordBase = prefs.getBoolean("WordBase", false);
		final boolean isMorphBase = prefs.getBoolean("MorphBase", false);
		final boolean isShowLoadKeyboard = prefs.getBoolean("ShowLoadKeyboard", true);
		storageBase = sBase;
		storageMorph = sMorph;
		storageSound = sSound;
		wordBase = isWordBase;
		morphBase = isMorphBase;
		showLoadKeyboard = isShowLoadKeyboard;
		searchWord = prefs.getString("SearchWord", "");
		soundBase = prefs.getBoolean("SoundBase", false);
		preferencesLoaded = true;
	}

	/**
	 * Reads the stored "r" value from Utils.getSettings without copying it into restoreFlag.
	 */
	public static synchronized boolean loadRestoreFlag(Context context)
	{
		return Utils.getSettings(context).getBoolean("r", false);
	}

	/**
	 * Writes the in-memory restoreFlag, so call setRestoreFlag first to persist a new value;
	 * commit writes synchronously.
	 */
	public static synchronized void saveRestoreFlag(Context context)
	{
		SharedPreferences.Editor editor = Utils.getSettings(context).edit();
		editor.putBoolean("r", restoreFlag);
		editor.commit();
	}

	/**
	 * Writes back exactly the keys loadPreferences reads, so a save followed by a load restores
	 * the same values.
	 */
	public static synchronized void savePreferences(SharedPreferences prefs)
	{
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SearchWord", getSearchWord());
		editor.putInt("StorageBase", getStorageBase());
		editor.putInt("StorageSound", getStorageSound());
		editor.putInt("StorageMorph", getStorageMorph());
		editor.putBoolean("SoundBase", isSoundBase());
		editor.putBoolean("WordBase", isWordBase());
		editor.putBoolean("MorphBase", isMorphBase());
		editor.putBoolean("ShowLoadKeyboard", isShowLoadKeyboard());
		editor.putBoolean("r", restoreFlag);
		editor.commit();
	}

	public static synchronized String getSearchWord()
	{
		return searchWord;
	}

	public static synchronized void setSearchWord(String searchWord)
	{
		ClientState.searchWord = searchWord;
	}

	public static synchronized boolean isWordListFlag()
	{
		return wordListFlag;
	}

	public static synchronized void setWordListFlag(boolean wordListFlag)
	{
		ClientState.wordListFlag = wordListFlag;
	}

	public static synchronized boolean isSecondaryFlag()
	{
		return secondaryFlag;
	}

	/**
	 * Despite its name, this sets the value that isSecondaryFlag returns.
	 */
	public static synchronized void setSecondaryBase(boolean secondaryFlag)
	{
		ClientState.secondaryFlag = secondaryFlag;
	}

	public static synchronized boolean isLoaded()
	{
		return preferencesLoaded;
	}

	public static synchronized boolean isFullTextFlag()
	{
		return fullTextFlag;
	}

	public static synchronized void setFullTextFlag(boolean fullTextFlag)
	{
		ClientState.fullTextFlag = fullTextFlag;
	}

	public static synchronized int getFontSize()
	{
		return fontSize;
	}

	public static synchronized void setFontSize(int fontSize)
	{
		ClientState.fontSize = fontSize;
	}

	/**
	 * The initial 150 is replaced by the stored "font_size", which itself defaults to 150 when
	 * absent, so a fresh install gets 150.
	 */
	public static synchronized void loadFontSize(Context context)
	{
		int fs = 150;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		fs = settings.getInt("font_size", 150);
		setFontSize(fs);
	}

	public static synchronized int getStorageBase()
	{
		return storageBase;
	}

	public static synchronized void setStorageBase(int storageBase)
	{
		ClientState.storageBase = storageBase;
	}

	/**
	 * Private getters like this one serve savePreferences; showLoadKeyboard has no public reader
	 * here, and soundBase only a public setter.
	 */
	private static synchronized boolean isShowLoadKeyboard()
	{
		return showLoadKeyboard;
	}

	private static synchronized boolean isSoundBase()
	{
		return soundBase;
	}

	public static synchronized void setSoundBase(boolean soundBase)
	{
		ClientState.soundBase = soundBase;
	}

	public static synchronized boolean isWordBase()
	{
		return wordBase;
	}

	public static synchronized void setWordBase(boolean wordBase)
	{
		ClientState.wordBase = wordBase;
	}

	public static synchronized Language getLanguage()
	{
		return currentLanguage;
	}

	public static synchronized void setLanguage(Language language)
	{
		currentLanguage = language;
	}

	public static int getDictIndex()
	{
		return dictIndex;
	}

	public static void setDictIndex(int dictIndex)
	{
		ClientState.dictIndex = dictIndex;
	}

	public static synchronized boolean isMorphBase()
	{
		return morphBase;
	}

	public static synchronized void setMorphBase(boolean morphBase)
	{
		ClientState.morphBase = morphBase;
	}

	public static synchronized void setStorageMorph(int storageMorph)
	{
		ClientState.storageMorph = storageMorph;
	}

	public static synchronized int getStorageMorph()
	{
		return storageMorph;
	}

	private static synchronized int getStorageSound()
	{
		return storageSound;
	}

	public static synchronized void setPageIndex(int pageIndex)
	{
		ClientState.pageIndex = pageIndex;
	}

	public static WordItem getCurrentWordItem()
	{
		return currentWordItem;
	}

	public static void setCurrentWordItem(WordItem currentWordItem)
	{
		ClientState.currentWordItem = currentWordItem;
	}

	/**
	 * Returns the pending item and clears it, so a second call returns null until
	 * setPendingWordItem runs again; this pair is not synchronized.
	 */
	public static WordItem takePendingWordItem()
	{
		WordItem result = pendingWordItem;
		pendingWordItem = null;
		return result;
	}

	public static void setPendingWordItem(WordItem pendingWordItem)
	{
		ClientState.pendingWordItem = pendingWordItem;
	}

}
