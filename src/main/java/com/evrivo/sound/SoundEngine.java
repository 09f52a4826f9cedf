/*
 * Keeps one native-backed Dictionary per installed sound base and uses it to look up, check and
 * play word sounds. loadSounds walks the known voice keys: it opens a JNIEngine for each base
 * whose file exists, and it removes and closes the dictionary of each base whose file is gone.
 * lookupWord, matchWord and play then select a word list by scheme id on the dictionary stored
 * under the base's integer id. releaseAll closes every dictionary and forgets it.
 */
package com.evrivo.sound;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrivo.core.DictManager;
import com.evrivo.core.Dictionary;
import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;
import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoundEngine {
	
	/**
	 * Voice keys to load, shared by all instances; each constructor adds the UK and US voices to
	 * it again.
	 */
	private static final Map soundTypes = new HashMap();
	
    /**
     * Maps an Integer base id to its open Dictionary. Ids come from the voice key through
     * Utils.stringToInt and then reverseBytes, so callers have to pass that same converted value.
     */
    private Map dictionaries = new HashMap();
    private Context context;
    private BaseManager baseManager;
    private DictManager dictManager;

    public SoundEngine(Context context, DictManager dictManager) {
        this.context = context;
        this.dictManager = dictManager;
        soundTypes.put(SoundUtils.SoundType.SOUND_EN_UK.getKey(), SoundUtils.SoundType.SOUND_EN_UK);
        soundTypes.put(SoundUtils.SoundType.SOUND_EN_US.getKey(), SoundUtils.SoundType.SOUND_EN_US);
        baseManager = BaseManager.getInstance(context);
    }

    private Dictionary getDictionary(int baseId) {
        return (Dictionary)dictionaries.get(baseId);
    }

    /**
     * Returns -1 when no dictionary exists for the base id.
     */
    public final int lookupWord(int baseId, int schemeId, String word) {
        int index = -1;
        if(hasDictionary(baseId)) {
            Dictionary dict = getDictionary(baseId);
            dict.selectDictionary(schemeId);
            index = dict.getSoundIndexByText(word);
        }
        return index;
    }

    /**
     * After this call, hasDictionary is false for every id until loadSounds runs again.
     */
    public final void releaseAll() {
        for (Iterator iterator = dictionaries.keySet().iterator(); iterator.hasNext();) {
            int intKey = (Integer) iterator.next();
            Dictionary dict = (Dictionary)dictionaries.get(intKey);
            if(dict != null) {
                dict.close();
            }
        }
        
        dictionaries.clear();
    }

    /**
     * Can be run again after bases change. An existing dictionary is kept as it is, a newly
     * present base file gets a dictionary, and a removed file loses its dictionary. Keys that
     * BaseManager does not know are left untouched.
     */
    public final void loadSounds(Handler handler) {
    	Set set = soundTypes.keySet();
    	for (Iterator iterator = set.iterator(); iterator.hasNext();) {
    		String key = (String) iterator.next();
    		BaseManager.Base base = baseManager.findBase(key);
    		if (base != null) { 
    			String path = BaseManager.getBaseFilePath(context, base);

    			File baseFile = new File(path);
    			if (baseFile.exists()) {
    				String baseDir = base.getFolder(context);
    				// Turns the key string into the integer id that lookupWord, play and matchWord
    				// use.
    				int baseId = Utils.stringToInt(key);
    				baseId = Utils.reverseBytes(baseId);
    				Dictionary dictionary = (Dictionary)dictionaries.get(baseId);
    				if(dictionary == null) {
    					// The handler is fixed when the engine is created, so a later call with a
    					// different handler does not reach a base that is already loaded.
    					JNIEngine engine = new JNIEngine();
    					String storagePath = StartThread.getStoragePath(context, 2);
    					// A failed load is logged and skipped, so that base id stays without a
    					// dictionary.
    					try {
    						engine.loadDictionary(baseDir, key, storagePath);
    						engine.setCurrentWordList(0);
    						engine.setHandler(handler);
    						dictionary = new Dictionary(context, engine, null, dictManager);
    						dictionaries.put(baseId, dictionary);
    						Log.v("Oald", "add sound " + key);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			} else {
    				int baseId = Utils.stringToInt(key);
    				baseId = Utils.reverseBytes(baseId);
    				// The base file is missing, so any stored dictionary is taken out of the map
    				// and closed.
    				Dictionary oldDict = (Dictionary)dictionaries.remove(baseId);
    				if(oldDict != null) {
    					oldDict.close();
    				}
    				Log.v("Oald", "remove sound " + key);
    			}
    		}
    	}
    }

    /**
     * Plays sound soundIndex of list schemeId from the sound base baseId; the engine sends
     * the sound back through its handler.
     */
    public final void play(int baseId, int schemeId, int soundIndex) {
        if(hasDictionary(baseId)) {
            Dictionary dict = getDictionary(baseId);
            // The list selection and the playback happen under the dictionary's lock, so another
            // locked call cannot switch the list between them.
            synchronized (dict) {
                dict.selectDictionary(schemeId);
                dict.playSoundByIndex(soundIndex, 0);
            }
        }
    }

    public final boolean hasDictionary(int baseId) {
        return getDictionary(baseId) != null;
    }

    /**
     * True only when index is not -1 (the value lookupWord returns for a miss) and checkWord
     * returns 0 for it in the selected list. False when the base has no dictionary.
     */
    public final boolean matchWord(int baseId, int schemeId, int index) {
        boolean match = false;
        if(hasDictionary(baseId)) {
            Dictionary dict = getDictionary(baseId);
            synchronized (dict) {
                dict.selectDictionary(schemeId);
                if(index != -1 && dict.checkWord(index, 0) == 0) { 
                	match = true;
                }
            }
        }
        return match;
    }
}
