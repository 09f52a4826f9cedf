/*
 * Loads and serves picture dictionaries for the installed image bases. The constructor records the
 * names of all IMAGE-type bases; updateImages then opens a JNIEngine-backed Dictionary for each
 * base whose file exists and closes and drops any whose file is gone. Lookups go through a map
 * keyed by an integer id derived from the base name. Until updateImages has added a base,
 * getImageId returns -1, getImageData null and getResourceProvider null. releaseAll closes and
 * forgets every dictionary.
 */
package com.evrivo.image;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrivo.core.DictManager;
import com.evrivo.core.Dictionary;
import com.evrivo.core.IResourceProvider;
import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;
import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageEngine {
	
	/**
	 * Returns -1 when no dictionary is loaded under imgDictId; otherwise it selects the word list,
	 * resolves key to an engine word index and reads that word's picture index. The selection
	 * changes the shared Dictionary's state for later callers too.
	 */
	public final int getImageId(int imgDictId, int list, String key) {
		Dictionary imageDict = getDictionary(imgDictId);

		if (imageDict == null)
			return -1;

		imageDict.selectDictionary(list);
		int wordId = imageDict.getEngineWordIndex(key);
		Log.d("shdd", "External image : wordId: " + wordId + "  key: " + key);
		// The text is discarded; the call moves the engine to the word so that
		// getCurrentPictureIndex reports its picture.
		imageDict.getWordText(wordId);
		return imageDict.getCurrentPictureIndex();
	}

	public final void releaseAll() {
		
		for (int id: dictionaries.keySet())
		{
			Dictionary dict = dictionaries.get(id);
			if (dict != null)
				dict.close();
		}
		// Emptying the map makes later lookups miss and lets the next updateImages reopen every
		// base whose file exists.
		dictionaries.clear();
	}
	
	/**
	 * Filled once in the constructor, so image bases registered later are never checked by
	 * updateImages.
	 */
	private final ArrayList<String> imageBaseNames = new ArrayList<>();
	
	/**
	 * The handler is given only to engines created in this call; dictionaries already loaded keep
	 * whatever handler they had.
	 */
	public final void updateImages(Handler handler)
	{
		for (String baseName : imageBaseNames) {
			BaseManager.Base imageBase = baseManager.findBase(baseName);
			if (imageBase == null)
				continue;
			String fileName = BaseManager.getBaseFilePath(context, imageBase);
			File file = new File(fileName);
			if (file.exists()) {
				String dirPath = imageBase.getFolder(context);
				// Both branches derive the id the same way, so a base removed here is the same
				// entry an earlier call added.
				int baseId = Utils.reverseBytes(Utils.stringToInt(baseName));
				// Skips bases that are already open, so repeated calls neither reload nor leak
				// engines.
				if (dictionaries.get(baseId) == null) {
					JNIEngine engine = new JNIEngine();
					String path = StartThread.getStoragePath(context, 2);
					try {
						engine.loadDictionary(dirPath, baseName, path);
						engine.setCurrentWordList(0);
						engine.setHandler(handler);
						dictionaries.put(baseId, new Dictionary(context, engine,
								null, dictManager));
						Log.v("Oald", "add image " + baseName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				int baseId = Utils.reverseBytes(Utils.stringToInt(baseName));
				Dictionary d = dictionaries.remove(baseId);
				if (d != null) {
					d.close();
				}
				Log.v("Oald", "remove image " + baseName);
			}
		}
	}
	
	public final boolean hasDictionary(int index) {
		return dictionaries.get(index) != null;
	}
	
	public final Dictionary getDictionary(int index) {
		return dictionaries.get(index);
	}

	
	public final byte[] getImageData(int dictId,int list, String key) {
		int picId = getImageId( dictId, list, key);
		if (picId < 0)
			return null;
		Log.d("shdd", "External image : imgId: " + picId + "  key: " + key);
		// getImageId already returned -1 when no dictionary exists, so getDictionary is non-null
		// by this point.
		return getDictionary(dictId).getWordPicture(picId);
	}
	
	public final IResourceProvider getResourceProvider(int imageDictId) {
		return ((getDictionary(imageDictId) == null) ? null : getDictionary(imageDictId).getResourceProvider());
	}
	
	private DictManager dictManager;

	/**
	 * Keys are the reversed-byte ids built in updateImages; callers must pass ids in that same
	 * form.
	 */
	private Map<Integer, Dictionary> dictionaries = new HashMap<>();
	private Context context;
	private BaseManager baseManager;

	public ImageEngine(Context context, DictManager dictManager) {
		this.context = context;
		this.dictManager = dictManager;
		baseManager = BaseManager.getInstance(context);
		for (Object base : baseManager.getBasesByType(BaseManager.BaseType.IMAGE))
			imageBaseNames.add(((BaseManager.Base) base).name);
	}
}
