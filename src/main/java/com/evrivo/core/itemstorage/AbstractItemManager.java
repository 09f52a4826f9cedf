/*
 * Shared base for the history and favorites stores, which reach StorageProvider through a
 * ContentResolver. It turns a WordItem into word, part, language and time columns and builds the
 * matching WHERE clause. It also rebuilds a WordItem from a row by locating the word in the
 * default dictionary, and imports a Base64-serialized list left in shared preferences. Inserts and
 * selections resolve the language the same way, so a stored row can be found again from the same
 * item.
 */
package com.evrivo.core.itemstorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.evrivo.core.Base64;
import com.evrivo.core.DictManager;
import com.evrivo.core.Dictionary;
import com.evrivo.core.Direction;
import com.evrivo.core.Launcher;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.LaunchApplication;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Collection;

public abstract class AbstractItemManager {
	protected Context context;
	protected ContentResolver resolver;
	/**
	 * One builder is cleared and refilled on every buildSelection call; keep the returned String,
	 * not the builder.
	 */
	private StringBuilder selection = new StringBuilder();
	private Launcher launcher;
	
    public AbstractItemManager(Context context) {
    	this.context = context;
    	resolver = context.getContentResolver();
    	launcher = ((LaunchApplication)context.getApplicationContext()).getLauncher();
    }
    
    /**
     * Part and language are left out rather than stored empty or as -1, so such rows hold null
     * there; time is always the current clock.
     */
    protected final ContentValues toContentValues(WordItem item) {
        ContentValues cv = new ContentValues();
        
        cv.put("word", item.getText());
        
        String part = item.getPronunciation();
        if (!TextUtils.isEmpty(part)) {
        	cv.put("part", part);
        }
        
        int language = resolveLanguage(item);
        if (language != -1) {
        	cv.put("language", language);
        }
        
        cv.put("time", System.currentTimeMillis());
        
        return cv;
    }
    
    public abstract Uri insertItem(WordItem item, long time);
    
    /**
     * The row's language picks a dictionary direction, falling back to the first listed dictionary
     * when unknown, and that direction is selected on the shared default dictionary as a side
     * effect. Only for a sorted list is the word's index found: the translated word is looked up
     * and stepped forward, and an empty translation falls back to findBestIndex.
     */
    public static WordItem cursorToWordItem(Cursor cursor, Launcher launcher) {
    	WordItem item = new WordItem();
        
    	item.setText(cursor.getString(cursor.getColumnIndex("word")));
    	item.setPronunciation(cursor.getString(cursor.getColumnIndex("part")));

        int lang = cursor.getInt(cursor.getColumnIndex("language"));
    	
    	DictManager dict_manager = launcher.getDictManager();
        Dictionary dict = launcher.getDefaultDictionary();
        
        int directionIndex = dict_manager.getDirectionIndex(lang);
        if (directionIndex == -1)
            directionIndex = dict_manager.getDictionaryLists().get(0);
        
        // Page number and rank both carry the direction index; further down, index and count both
        // carry the word index.
        item.setPageNumber(directionIndex);
        item.setRank(directionIndex);
        dict.selectDictionary(directionIndex);
        
        String word = item.getText();
        if (word != null && dict.isListSorted(directionIndex)) {
            String part = item.getPronunciation();
            word = dict.translateWord(dict, word, part);

            int index;

            if (!TextUtils.isEmpty(word)) {
                index = dict.getEngineWordIndex(word);

                String wordLocalized = dict.getLocalizedText(index, 2);

                // Stops at the first exact match, at the first word that no longer matches even
                // after normalizing, or at the last index, so index never passes getWordCount() -
                // 1.
                while (dict.compareWords(word, wordLocalized) != 0 &&
                       dict.compareNormalized(word, wordLocalized) == 0 &&
                       index != dict.getWordCount() - 1) {
                    ++index;
                    wordLocalized = dict.getLocalizedText(index, 2);
                }
            } else {
                index = Dictionary.findBestIndex(dict, item.getText(), item.getPronunciation());
            }
            item.setIndex(index);
            item.setCount(index);
            
            item.setDirection(dict.getCurrentDirection());
            item.setListType(dict.getListType(dict.getCurrentDictionaryId()));
            item.setSourceListType(dict.getListType(dict.getCurrentDictionaryId()));
            item.setLevel(-1);
        }
    	
    	return item;
    }
    
    /**
     * An item with a direction uses the code of its source language. Otherwise the default
     * dictionary's direction code is the starting value and recognizeLanguage decides. If
     * recognition gives -1, each managed dictionary is selected in turn and the first that
     * contains the word supplies its source language. With no direction and no default dictionary
     * the result is -1.
     */
    private int resolveLanguage(WordItem item) {
    	int language = -1;
    	Direction direction = item.getDirection();
    	if (direction == null) {
    		String word = item.getText();
    		Dictionary dictionary = launcher.getDefaultDictionary();
    		if (dictionary != null)
    		    language = dictionary.getDirectionCode();
    		
        	if (word != null && dictionary != null) {
        	    int mark = dictionary.recognizeLanguage(word);
        	    
                if (mark == -1) {
                    // look the word up in each dictionary of the manager
                    
                    DictManager manager = launcher.getDictManager();
                    for (int dict_ind : manager.getDictionaryLists()) {
                        // This loop leaves the last dictionary it tried selected on the shared
                        // default dictionary.
                        dictionary.selectDictionary(dict_ind);
                        if (dictionary.findWordIndex(word) != -1) {
                        	return dictionary.getCurrentFromLanguage();
                        }
                    }
                	return language;
                }
                
                // A recognized mark is byte-reversed before it is used as the stored code.
                language = Utils.reverseBytes(mark);
        	}
    	} else {
    		language = direction.getFrom().getCode();
    	}
    	
    	return language;
    }
    
    // Moves the item list serialized under the given key into the storage and drops the key
    protected final void migrateFromPreferences(String key) {
        SharedPreferences prefs = Utils.getSettings(context);
        if (prefs.contains(key)) {
        	String line = prefs.getString(key, null);
            ObjectInputStream is = null;
            try {
            	is = new WordItemInputStream(this, new ByteArrayInputStream(Base64.decode(line))); 
                @SuppressWarnings("unchecked")
                Collection<WordItem> words = ((Collection<WordItem>) is.readObject());
                // Times count down from now by one millisecond per item, so the first item in the
                // collection gets the newest time and the order survives a time-sorted query.
                long t = System.currentTimeMillis();
                for (WordItem item : words) {
                	insertItem(item, --t);
                }
            } catch (Exception e) {
                // A decode or read failure stops the import at that point, yet finally still
                // removes the key, so a failed import is not tried again.
                e.printStackTrace();
            }
            finally {
            	try { is.close(); } catch (Exception e) { }
            	prefs.edit().remove(key).commit();
            }
        }
    }

    /**
     * Uses the same columns toContentValues writes, with strings escaped by sqlEscapeString. When
     * part or language is absent its test is left out, so the item then matches rows with any
     * value there.
     */
    protected final String buildSelection(WordItem item) {
    	selection.delete(0, selection.length());
        selection.append("word").append(" = ").append(DatabaseUtils.sqlEscapeString(item.getText()));
        String part = item.getPronunciation();
        if (!TextUtils.isEmpty(part)) {
        	selection.append(" AND ");
            selection.append("part").append(" = ").append(DatabaseUtils.sqlEscapeString(part));
        }
        
        int language = resolveLanguage(item);
        if (language != -1) {
        	selection.append(" AND ");
        	selection.append("language").append(" = ").append(language);
        }
        
        return selection.toString();
    }
}
