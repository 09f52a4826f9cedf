/*
 * Wraps a native dictionary engine: most methods take the engine's monitor and forward one call,
 * while a few combine those calls into lookups. The engine keeps a current word list and a current
 * word. selectDictionary and findWordIndex move them, and getCurrentSoundIndex, getCurrentPath and
 * getCurrentPictureIndex read them, so search results and entry indexes refer to whichever list
 * was selected last. lookupWord and resolveWordItem both end in createWordItem, which fills a
 * WordItem from numbered text fields, media indexes and the list's language pair. Morphology work
 * goes through findActiveMorphology, which picks the primary or fallback morphology whose language
 * matches the current list's source language.
 */
package com.evrivo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.libsvg.SvgRaster;
import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.morphology.jni.Native;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.wrappers.engine.JNIEngine;
import com.evrivo.wrappers.engine.ListInfo;
import com.evrivo.wrappers.morphology.IMorphologyCore;
import com.evrivo.wrappers.morphology.JNIMorphoData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class Dictionary {

    Context context;
    JNIEngine engine;
    Morphology.MorphoBase morphology;
    /**
     * Supplies the ids of the dictionary, search and additional-info lists that the list-switching
     * methods select by.
     */
    private DictManager dictManager;
    /**
     * Created on first use by getResourceProvider and kept for the life of this object.
     */
    private IResourceProvider resourceProvider;

    public Dictionary(Context context, JNIEngine engine, Morphology.MorphoBase morphology, DictManager dictManager) {
        this.context = context;
        this.engine = engine;
        this.morphology = morphology;
        this.dictManager = dictManager;
    }

    /**
     * Returns the first id in the manager's dictionary lists that differs from dictId. With lists
     * [3, 5] and dictId 3 it gives 5; with one list, or when every id equals dictId, it gives
     * dictId back.
     */
    public final int nextDictionaryId(int dictId) {
        int newDictId = dictId;
        for (int dictList : dictManager.getDictionaryLists()) {
            if (dictList != dictId) {
                newDictId = dictList;
                break;
            }
        }
        return newDictId;
    }

    /**
     * Lowers both strings with the default locale and then compares them lexicographically. Unlike
     * compareNormalized, it does not ask the engine.
     */
    public int strWCMP(String first, String second) {
        return first.toLowerCase().compareTo(second.toLowerCase());
    }

    public final int getIdByLink(int list, int word, int link) {
        synchronized (engine) {
            return engine.getIdByLink(list, word, link);
        }
    }

    public final int sortSearchListRelevant(int listIndex, String text, Object[] preparedQuery) {
        synchronized (engine) {
            return engine.sortSearchListRelevant(listIndex, text, preparedQuery);
        }
    }

    public final int findWordIndex(String text) {
        synchronized (engine) {
            return engine.getWordByText(text);
        }
    }

    public final int doFuzzySearch(String text, int maxResults, int maxDistance) {
        synchronized (engine) {
            return engine.doFuzzySearch(text, maxResults, maxDistance);
        }
    }

    /**
     * Unlike most forwarding calls here, this one runs without the engine lock.
     */
    public final int compareWords(String first, String second) {
        return engine.compareStrings(first, second);
    }

    /**
     * Walks forward from index while the entry's field 2 still matches base; the first mismatch
     * ends the walk with -1, so callers must start inside the run for base. A negative index gives
     * -1.
     */
    private int findIndexFrom(int index, String text, String base, String pronunciation) {
        for (; index >= 0 && index < getWordCount(); index++) {
            String word = getWordText(index);
            // Field 3 holds the pronunciation, as createWordItem also reads it.
            String pron = getLocalizedText(index, 3);
            // Field 2 of each entry is compared with base, ignoring case, to tell whether the walk
            // is still inside the run for that base.
            if (compareNormalized(base, getLocalizedText(index, 2)) != 0) {
                return -1;
            }
            // TextUtils.equals treats two nulls as equal but null and "" as different, so an item
            // without a pronunciation matches only entries whose field 3 is also null.
            if (compareNormalized(word, text) == 0 && TextUtils.equals(pronunciation, pron)) {
                return index;
            }
        }
        return -1;
    }

    private int findIndex(String text, String base, String pronunciation) {
        // The first dictionary list is selected even when the input is then rejected as empty, so
        // this call always leaves that list current.
        selectDictionary(dictManager.getDictionaryLists().get(0));
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(text)) {
            return -1;
        }
        // A -1 from the engine makes findIndexFrom return -1 at once.
        int baseIndex = findWordIndex(base);
        return findIndexFrom(baseIndex, text, base, pronunciation);
    }

    // Rasterizes SVG image data to PNG at the given size in dip; returns the data unchanged if it cannot be decoded
    static byte[] renderSvgToPng(Dictionary dictionary, byte[] data, int width, int height) {
        // A zero or negative width or height skips all rendering, and the input bytes are returned
        // as they came.
        if (width > 0 && height > 0) {
            float density = dictionary.context.getResources().getDisplayMetrics().density;
            // Sizes are given in dip, scaled by the display density and truncated to whole pixels;
            // for example, 48 x 32 at density 1.5 gives a 72 x 48 bitmap.
            int pixelWidth = (int) (width * density);
            int pixelHeight = (int) (density * height);
            // The image bytes are read as UTF-8 text before the native parser sees them.
            String svg = EncodingUtils.getString(data, "utf-8");
            long raster = SvgRaster.svgAndroidCreate();
            if (SvgRaster.svgAndroidParseBuffer(raster, svg) != 0) {
                Log.w("EvriVo", "SvgImage cannot decode");
            } else {
                SvgRaster.svgAndroidSetAntialiasing(raster, true);
                Canvas canvas = new Canvas();
                Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                // Draws the SVG over the whole bitmap through the canvas the bitmap was attached
                // to.
                SvgRaster.svgAndroidRenderToArea(raster, canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 is ignored by the platform.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    data = stream.toByteArray();
                }
            }
            // The native raster handle is freed whether parsing failed or succeeded.
            SvgRaster.svgAndroidDestroy(raster);
        }
        return data;
    }
    
	/**
	 * Maps an item taken from a regular-search result list back to an entry of the first
	 * dictionary list; items from any other source list type are returned unchanged.
	 * Dictionary-type items are looked up again by their text, and other items by text, example
	 * (used as the base) and pronunciation. Returns null when no entry is found.
	 */
	public final WordItem resolveWordItem (WordItem material) {
		if (JNIEngine.eWordListType.eWordListType_RegularSearch != material.getSourceListType()) {
		    return material;
		}
		String base = material.getExample();
		String text = material.getText();
		String pronunciation = material.getPronunciation();
		WordItem resolved = null;
        selectDictionary(dictManager.getDictionaryLists().get(0));
		if (material.getListType() == JNIEngine.eWordListType.eWordListType_Dictionary) {
			// The item's weight goes to createWordItem as the entry position; createWordItem uses
			// the text lookup only when that position is -1.
			resolved = createWordItem(material.getText(), material.getWeight(), false);
			if (resolved != null)
				resolved.setSource(material.getText());
		} else {
			int wordIndex = findIndex(text, base, pronunciation);
			// The exact-case pass runs only when there is no pronunciation. findIndex matches
			// ignoring case, so for text "Apple" it may stop at "apple"; the loop then walks on
			// through the same base run looking for the exact spelling, and keeps the first hit if
			// none is found.
			boolean valid = wordIndex >= 0 && TextUtils.isEmpty(pronunciation);
			if (valid && !TextUtils.equals(text, getWordText(wordIndex))) {
				int tmp = wordIndex;
				// Each step resumes one past the last hit. findIndexFrom returns -1 once field 2
				// leaves the base run, which ends the loop.
				while ((tmp = findIndexFrom(tmp + 1, text, base, pronunciation)) >= 0) {
					if (TextUtils.equals(text, getWordText(tmp))) {
						wordIndex = tmp;
						break;
					}
				}
			}
			if (wordIndex >= 0) {
				resolved = createWordItem(null, wordIndex, false);
				// The resolved entry keeps the original item's display word as its source and its
				// translation, not the values stored in the entry.
				resolved.setSource(material.getDisplayWord());
				resolved.setTranslation(material.getTranslation());
			}
		}
		return resolved;
	}

    /**
     * Builds a WordItem for entry pos of the current list, or, when pos is -1 and text is given,
     * for the entry found by text. The count field holds the entry index that every later read
     * uses, and index holds the engine's raw lookup result. Returns null when neither a given text
     * nor an entry text is available.
     */
    private WordItem createWordItem(String text, int pos, boolean loadMorpho) {
        WordItem msi = new WordItem();
        msi.setPageNumber(this.getCurrentDictionaryId());
        msi.setCount(pos);
        msi.setIndex(pos);
        if (text != null) {
            msi.setText(text);

            if (-1 == pos) {
                // With pos -1, index is the engine's nearest-word result, while count is the exact
                // run match from findPrefixIndex, or -1 when the nearest word differs from text
                // ignoring case.
                msi.setIndex(findWordIndex(text));
                msi.setCount(findPrefixIndex(text));
            }
        }
         
        if (msi.getCount() != -1) {
            // Loops until hasHierarchy is false for the item's entry; setCatalog(0) must change that
            // result or this never ends.
            while (hasHierarchy(msi.getCount())) {
                this.setCatalog(0);
            }
            // The caller's text is replaced by the text stored in the entry.
            msi.setText(this.getWordText(msi.getCount()));
        }

        if (msi.getText() == null) {
            return null;
        }

        if (loadMorpho) {
            try {
                msi.setMorphoState(getMorphoState(msi.getText()));

                // When text matched no entry, the form index from morphology chooses the entry,
                // and its stored text replaces the typed one.
                if (msi.getCount() == -1 && msi.getMorphoState() != null) {
                    msi.setCount(msi.getMorphoState().formIndex);
                    msi.setText(this.getWordText(msi.getCount()));
                }
            } catch (final sldExceptionResource e) {
                e.printStackTrace();
            } catch (final sldExceptionInternal e) {
                e.printStackTrace();
            }
        }

        msi.setPronunciation(getLocalizedText(msi.getCount(), 3));
        msi.setTranslation(getLocalizedText(msi.getCount(), 4));
        msi.setExample(getLocalizedText(msi.getCount(), 5));
        msi.setBaseForm(getLocalizedText(msi.getCount(), 1));
        msi.setDisplayWord(getLocalizedText(msi.getCount(), 9));
        msi.setUsage(getLocalizedText(msi.getCount(), 6));

        String wordOrig = msi.getText();
        if (!TextUtils.isEmpty(wordOrig)) {
            // The lookup result is discarded; the call moves the engine's current word to the
            // unaccented form, which getCurrentSoundIndex and getCurrentPath below then read.
            findWordIndex(Utils.removeAccents(wordOrig));
        }

        // Sound index and alternatives path read the engine's current word, which the
        // findWordIndex call above has just moved.
        msi.setLevel(getCurrentSoundIndex());
        msi.setPosition(getPictureIndex(msi.getCount()));
        msi.setExpanded(hasHierarchy(msi.getCount()));
        // The page number holds the current list id, set at the start, so the item is starred when
        // that list is one of the manager's additional-info lists.
        msi.setStarred(dictManager.getAdditionalInfoLists().contains(msi.getPageNumber()));
        msi.setAlternatives(getCurrentPath());
        msi.setSourceListType(getListType(getCurrentDictionaryId()));
        // In a regular-search list, count is an index across all lists. The engine maps it back to
        // the entry's real list (stored as rank) and to its index within that list (stored as
        // weight). Otherwise the current list id and the current global index are used directly.
        if (msi.getSourceListType() == JNIEngine.eWordListType.eWordListType_RegularSearch) {
            final int globIdx = msi.getCount();
            msi.setRank(engine.getRealListIndex(globIdx));
            msi.setWeight(engine.getRealGlobalIndex(globIdx));
            msi.setListType(getListType(msi.getRank()));
        } else {
            msi.setWeight(getCurrentGlobalIndex());
            msi.setRank(getCurrentDictionaryId());
            msi.setListType(msi.getSourceListType());
        }
        // The language pair comes from the entry's real list, which may differ from the current
        // search list.
        int fromCode = getFromLanguage(msi.getRank());
        int toCode = getToLanguage(msi.getRank());
        msi.setDirection(new Direction(fromCode, toCode));
        return msi;
    }

    /**
     * Reads the source language code from the ListInfo value returned by getWordCount and passes
     * it through Utils.reverseBytes. getToLanguage does the same with getVariantCount.
     */
    private int getFromLanguage(int i) {
        synchronized (engine) {
            return Utils.reverseBytes(engine.getListInfo(i).getWordCount());
        }
    }

    private int getToLanguage(int i) {
        synchronized (engine) {
            return Utils.reverseBytes(engine.getListInfo(i).getVariantCount());
        }
    }

    private int getCurrentGlobalIndex() {
        synchronized (engine) {
            return engine.getCurrentGlobalIndex();
        }
    }

    private int getPictureIndex(int i) {
        synchronized (engine) {
            // Called only so that entry i becomes the engine's current word. The picture index is
            // then read from that word, under the same lock, so no other locked call can move the
            // current word in between.
            getWordText(i);
            return engine.getCurrentWordPictureIndex();
        }
    }

    private int getCurrentSoundIndex() {
        synchronized (engine) {
            return engine.getCurrentWordSoundIndex();
        }
    }

    private BitmapDrawable getIconDrawable(int i) {
        if (i == -1) {
            return null;
        }
        synchronized (engine) {
            float scale = context.getResources().getDisplayMetrics().density;
            // The icon is sized to the platform's app icon dimension in pixels and is passed the
            // display density as well.
            int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
            return engine.getWordPictureDrawable(i, size, scale);
        }
    }

    public final WordItem lookupWord(String word, boolean loadMorpho) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        // The engine picks its translation direction from the word before the lookup runs with pos
        // -1.
        engine.switchDirection(word);
        return createWordItem(word, -1, loadMorpho);
    }

    public final WordItem lookupWordItem(String text, int pos, boolean loadMorpho) {
        return createWordItem(text, pos, loadMorpho);
    }

    private ArrayList getCurrentPath() {
        synchronized (engine) {
            return engine.getCurrentPath();
        }
    }

    private void setCatalog(int i) {
        synchronized (engine) {
            engine.setCatalog(i);
        }
    }

    /**
     * Returns the native handle only when the active morphology's core is the JNI implementation.
     * With any other core, or no matching morphology, it returns null, and that null is what the
     * query-preparing methods pass to the engine.
     */
    private Native getMorphoCore() {
        Morphology.MorphoBase mm = findActiveMorphology();
        if (mm != null) {
            IMorphologyCore mc = mm.getCore();
            if (mc != null && mc instanceof JNIMorphoData) {
                return ((JNIMorphoData) mc).getNative();
            }
        }
        return null;
    }

    public final String getLocalizedText(int index, int field_id) {

        // The field id is first mapped to the engine's real variant index, outside the lock. A
        // field type the current list does not have gives null without reading the entry.
        int realIndex = engine.getRealVariantIndexByTypeVariant(field_id);

        if (realIndex == -1) {
            return null;
        }
        synchronized (engine) {
            return engine.getWordByIndex(index, realIndex);
        }
    }

    private boolean hasHierarchy(int index) {
        synchronized (engine) {
            return engine.hasHierarchy(index);
        }
    }

    private static IDictionaryInfo getDictionaryInfo(Morphology.MorphoBase amo) {
        IMorphologyCore mc = amo.getCore();
        return mc.getDictionaryInfo();
    }

    private Morphology.MorphoBase findActiveMorphology() {
        if (morphology != null && morphology.isReady()) {
            // Field 7 of the morphology's info, with index -1, is read as an English language name
            // and turned into a code to compare with the current list's source language.
            String mscName = getDictionaryInfo(morphology).getText(-1, 7);
            if (mscName != null) {
                int mscLang = Language.fromEnglishName(mscName).getCode();

                if (mscLang == this.getCurrentFromLanguage()) {
                    return morphology;
                }
            }
            // The fallback is tried only when the primary morphology is ready but its language
            // does not match.
            if (morphology.getFallback() != null && morphology.getFallback().isReady())
            {
                mscName = getDictionaryInfo(morphology.getFallback()).getText(-1, 7);
                if (mscName != null)
                {
                    int mscLang = Language.fromEnglishName(mscName).getCode();
                    if (mscLang == this.getCurrentFromLanguage()) {
                        return morphology.getFallback();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds this Dictionary's own monitor, the one its synchronized methods use, for the whole
     * scan. It starts at the engine's nearest entry for text and scans forward while entries equal
     * text ignoring case. It returns the first entry whose text equals text by compareWords and
     * whose field 3 agrees with base: both empty, or both non-empty and equal by compareWords. If
     * no entry matches, it returns the start index; if the start entry differs from text, it
     * returns -1.
     */
    public static int findBestIndex(Dictionary dictionary, String text, String base) {
        synchronized (dictionary) {
            boolean notStop = true;
            int baseIndex = dictionary.findWordIndex(text);
            if (baseIndex == -1) {
                return -1;
            }
            int foundIndex = baseIndex;
            String word = dictionary.getWordText(foundIndex);
            String otherBase = dictionary.getLocalizedText(foundIndex, 3);

            if (dictionary.compareNormalized(text, word) != 0) {
                return -1;
            }
            do {
                if (dictionary.compareWords(word, text) == 0) {
                    if (TextUtils.isEmpty(base)) {
                        if (TextUtils.isEmpty(otherBase)) {
                            notStop = false;
                            break;
                        }
                    } else if (!TextUtils.isEmpty(otherBase) && dictionary.compareWords(base, otherBase) == 0) {
                        notStop = false;
                        break;
                    }
                }
                foundIndex++;
                // The scan also stops at the end of the list, and then falls back to the start
                // index if nothing matched.
                if (foundIndex >= dictionary.getWordCount()) {
                    break;
                }
                word = dictionary.getWordText(foundIndex);
                otherBase = dictionary.getLocalizedText(foundIndex, 3);
            } while (dictionary.compareNormalized(word, text)== 0);
            if (notStop) {
                foundIndex = baseIndex;
            }
            return foundIndex;
        }
    }

    /**
     * Returns false at once outside localized builds. Otherwise it clears the catalog, asks the
     * engine to apply the localization and, when entry 0 has a hierarchy, selects the catalog
     * entry whose field 12 equals the client language short code. An entry named "0000" is used
     * when no entry has that code. If neither is present the method returns false; otherwise it
     * returns the engine's answer.
     */
    public final boolean checkLocalization(int localization) {
        if (!HardcodedConstants.AppStore.isLocalizedBuild()) {
            return false;
        }
        synchronized (engine) {
            engine.setCatalog(-1);
        }
        boolean ready = engine.setLocalization(Utils.reverseBytes(localization));
        Log.d("OALD", "is localization ready: " + ready);
        // Field 12 is read from every entry at this level, one engine call per entry.
        if (hasHierarchy(0)) {
            String[] names = new String[getWordCount()];
            String lang = ClientState.getLanguage().getShortCode();
            for (int i = 0; i < names.length; i++) {
                names[i] = getLocalizedText(i, 12);
                Log.d("OALD", names[i] + " ? " + lang);
            }
            int lanIndex = indexOfName(names, lang);
            if (lanIndex < 0)
                lanIndex = indexOfName(names, "0000");
            if (lanIndex < 0)
                return false;
            setCatalog(lanIndex);
        }
        return ready;
    }

    private int indexOfName(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (engine.compareStringsIgnoreCase(array[i], value) == 0)
                return i;
        }
        return -1;
    }

    public final int getCurrentFromLanguage() {
        return getFromLanguage(getCurrentDictionaryId());
    }

    public final boolean hasMultipleDictionaries() {
        return dictManager.getDictionaryLists().size() > 1;
    }

    /**
     * Tries prefixes of word from longest to shortest, comparing each with prefix ignoring case
     * through the engine. For word "Apple" and prefix "app", lengths 5 and 4 fail and length 3
     * matches. A null or empty word gives false, and an empty prefix gives true.
     */
    public final boolean hasPrefixMatch(String word, String prefix) {

        if (TextUtils.isEmpty(word) || prefix == null) {
            return false;
        }

        if (TextUtils.isEmpty(prefix)) {
            return true;
        }

        // Find matching prefix substring
        int position = word.length();
        // Makes one engine comparison per prefix length, so a long word with no match costs as
        // many calls as it has characters.
        while (position > 0) {
            String substring = word.substring(0, position);
            if (compareNormalized(substring, prefix) == 0) {
                break;
            }
            position--;
        }

        return position > 0;
    }

    public final int getListCount() {
        synchronized (engine) {
            return engine.getListCount();
        }
    }


    public final int getHandle() {
        return engine.getHandle();
    }


    /**
     * The same run scan as findBestIndex without the field-3 check, done under the engine lock. It
     * returns the first entry in the run of entries equal to text ignoring case for which
     * compareWords gives 0, the start index if none does, or -1 when the engine's nearest entry
     * differs from text.
     */
    public final int findPrefixIndex(String text) {
        synchronized (engine) {
            int baseIndex = findWordIndex(text);
            if (baseIndex == -1) {
                return -1;
            }
            int foundIndex = baseIndex;

            String word = getWordText(foundIndex);
            if (compareNormalized(text, word) != 0) {
                return -1;
            }
            boolean found = false;
            // Go to the first suitable word between the same prefixes
            do {
                if (compareWords(word, text) == 0) {
                    found = true;
                    break;
                }
                foundIndex++;
                if (foundIndex >= getWordCount()) {
                    break;
                }
                word = getWordText(foundIndex);
            } while (compareNormalized(word, text) == 0);

            if (!found) {
                // We didn't find any suitable word between the same prefixes
                foundIndex = baseIndex;
            }
            return foundIndex;
        }
    }

    public final void translate(int engineIndex) {
        synchronized (engine) {
            engine.translateWord(engineIndex);
        }
    }

    /**
     * Changes the engine's current list for every later call, including those made by other
     * objects that share this engine.
     */
    public final void selectDictionary(int dictionaryId) {
        synchronized (engine) {
            engine.setCurrentWordList(dictionaryId);
        }
    }

    public final int getCurrentDictionaryId() {
        synchronized (engine) {
            return engine.getCurrentList();
        }
    }

    public final int getScrollIndex(String text) {
        synchronized (engine) {
            return engine.getScrollIndex(getCurrentDictionaryId(), text);
        }
    }

    public final JNIEngine.eWordListType getListType(int engineindex) {
        synchronized (engine) {
            return engine.getListInfo(engineindex).getType();
        }
    }

    public final int getDirectionCode() {
        synchronized (engine) {
            // The language code is passed through Utils.reverseBytes, as the language pair getters
            // do.
            return Utils.reverseBytes(engine.getLanguageFrom());
        }
    }

    public final int doWildCardSearch(String text) {
        synchronized (engine) {
            return engine.doWildCardSearch(text);
        }
    }

    public final boolean isListSorted(int listIndex) {
        synchronized (engine) {
            return engine.isListSorted(listIndex);
        }
    }

    public final int doAnagramSearch(String text) {
        synchronized (engine) {
            return engine.doAnagramSearch(text);
        }
    }

    public final int compareNormalized(String first, String second) {
        return engine.compareStringsIgnoreCase(first, second);
    }

    public final ListInfo getCurrentListInfo() {
        synchronized (engine) {
            return engine.getListInfo(getCurrentDictionaryId());
        }
    }

    /**
     * Forwards the level to the engine's registration mode without taking the engine lock.
     */
    public final void setPosition(int smartSearchLevel) {
        engine.setRegistrationMode(smartSearchLevel);
    }

    public final int doSpellingSearch(String text) {
        synchronized (engine) {
            return engine.doSpellingSearch(text);
        }
    }

    public final String getWordText(int listIndex) {
        synchronized (engine) {
            // Field 0 is the text that createWordItem and the searches here treat as the entry's
            // word.
            return getLocalizedText(listIndex, 0);
        }
    }


    public final ArrayList<SldStyleInfo> getStyleInfo() {
        synchronized (engine) {
            return engine.getStyleInfo();
        }
    }

    /**
     * Takes this object's monitor first and then the engine's, as getPictureInfo and
     * getCurrentPictureIndex also do.
     */
    public final synchronized byte[] getWordPicture(int index) {
        synchronized (engine) {
            return engine.getWordPicture(index);
        }
    }

    public final int getWordCount() {
        synchronized (engine) {
            return engine.getNumberOfWords();
        }
    }

    public final synchronized int[] getPictureInfo(int pictureIndex) {
        synchronized (engine) {
            return engine.getPictureInfo(pictureIndex);
        }
    }

    public final Object[] prepareQueryForSortingSearchResults(String word) {
        synchronized (engine) {
            // The morphology core may be null when no morphology matches the current source
            // language.
            return engine.prepareQueryForSortingSearchResults(word, getMorphoCore());
        }
    }

    public final int getEngineWordIndex(String word) {
        synchronized (engine) {
            return engine.getMostSimilarWordByText(word);
        }
    }

    public final int playSoundByIndex(int index, int length) {
        synchronized (engine) {
            return engine.playSoundByIndex(index, length);
        }
    }

    public final int getSoundIndexByText(String text) {
        return engine.getSoundIndexByText(text);
    }

    /**
     * 0 when index names a word of the current list, else -1; offset is added to the index.
     */
    public final int checkWord(int index, int offset) {
        synchronized (engine) {
            // For example, with 100 words, index 98 with offset 1 gives 0, and with offset 2 it
            // gives -1.
            return (index + offset >= 0 && index + offset < getWordCount()) ? 0 : -1;
        }
    }

    public final void resetSearch() {
        synchronized (engine) {
            engine.resetSearch();
        }
    }

    public final boolean isEngineReady(String path) {
        // Registers the dictionary found at path and returns whatever the engine reports.
        return engine.registerDictionary(path);
    }

    public final boolean isSeparator(int listIndex) {
        return engine.isSeparator(listIndex);
    }

    public final synchronized int getCurrentPictureIndex() {
        synchronized (engine) {
            return engine.getCurrentWordPictureIndex();
        }
    }

    public final int doFullTextSearch(String text) {
        synchronized (engine) {
            return engine.doFullTextSearch(text);
        }
    }

    public final int recognizeLanguage(String text) {
        synchronized (engine) {
            return engine.recognizeLanguage(text);
        }
    }

    public final String prepareQueryForFullTextSearch(String text, int hackFlags) {
        // Runs without the engine lock, unlike the other search calls.
        return engine.prepareQueryForFullTextSearch(text, hackFlags, getMorphoCore());
    }

    /**
     * Searches in searchDict's first search list and always restores its previous list, also when
     * there are no search lists.
     */
    public final String translateWord(final Dictionary searchDict, String text, String base) {
        final int backupList = searchDict.getCurrentDictionaryId();
        List dictIds = null;
        String translation = null;
        // The search list ids come from this object's manager, while the search itself runs in
        // searchDict's engine.
        dictIds = dictManager.getSearchLists();

        if (dictIds == null || dictIds.isEmpty()) {
            searchDict.selectDictionary(backupList);
            return null;
        }
        searchDict.selectDictionary((Integer) dictIds.get(0));
        int foundIndex = findBestIndex(searchDict, text, base);
        if (foundIndex != -1) {
            // Field 5 of the matching entry is returned as the translation; without a match the
            // result stays null.
            translation = searchDict.getLocalizedText(foundIndex, 5);
        }

        searchDict.selectDictionary(backupList);
        return translation;
    }

    public final Direction getCurrentDirection() {
        synchronized (engine) {
            int currentDict = getCurrentDictionaryId();
            // Reads both language codes under one lock, so the current list cannot change between
            // the two reads.
            return new Direction (Utils.reverseBytes(engine.getListInfo(currentDict).getWordCount()),Utils.reverseBytes(engine.getListInfo(currentDict).getVariantCount()));
        }
    }

    /**
     * Returns null when no ready morphology matches the current source language; exceptions thrown
     * by the lookup reach the caller.
     */
    public final MorphoState getMorphoState(String text) throws sldExceptionResource, sldExceptionInternal {
        Morphology.MorphoBase mb = findActiveMorphology();
        if (mb == null) {
            return null;
        }
        return mb.lookup(text, this);
    }

    public final synchronized BitmapDrawable getIconDrawableSafe(int guiIndex) {
        return getIconDrawable(guiIndex);
    }

    public final IResourceProvider getResourceProvider() {
        // Created without locking; two threads calling at once could each build a provider.
        if (resourceProvider == null) {
            resourceProvider = new DictionaryResourceProvider(this);
        }
        return resourceProvider;
    }

    public final void close() {
        if (engine != null) {
            engine.close();
        }
    }

}
