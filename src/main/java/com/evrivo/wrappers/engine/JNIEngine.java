/*
 * Wraps one Native object and forwards nearly every call to it, passing that object's instance id
 * first so the native side can tell which engine instance is meant. Most methods return the native
 * result unchanged. loadDictionary is different: it normalizes its paths and turns a nonzero
 * native return code into a thrown exception. Picture bytes can be decoded into a scaled drawable.
 * Word list metadata is exposed through JNIListInfo views that call back into the same native
 * object. eWordListType converts the numeric list-type codes read from list headers into
 * constants.
 */
package com.evrivo.wrappers.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import com.evrivo.jni.engine.Native;

import java.util.ArrayList;

public class JNIEngine implements IEngine {	
	/**
	 * The only state is one native engine, created in the constructor. Every method here shares
	 * it, and so does each JNIListInfo built by getListInfo, which reaches it through package
	 * access.
	 */
	Native		nativeEngine;
		
	public JNIEngine() {
		// A new instance always reaches this check with the field still null, so each JNIEngine
		// gets its own Native object.
		if (nativeEngine == null) {
			nativeEngine = new Native();
		}
	}
	
	/**
	 * The handler and callback go to the native object without an instance id, as setSpeexBuffer
	 * below does.
	 */
	public final void setHandler(Handler handler)
	{
		nativeEngine.setHandler(handler);
	}
	
	public final void setCallback(IJNICallback callback)
	{
		nativeEngine.setCallback(callback);
	}
	
	@Override
	public final void loadDictionary(String path, String name, String directory)
	{
		try {
			// Both paths get a trailing slash if they lack one, so "/sdcard/dicts" becomes
			// "/sdcard/dicts/" and "a/" stays as it is. A null path or directory throws
			// NullPointerException here, and the catch below rethrows it unchanged.
			if(!path.endsWith("/")) {
				path = path+"/";
			}
			if (!directory.endsWith("/")) {
				directory = directory+"/";
			}
			
	        int retCode = nativeEngine.openDictionary(path, name, nativeEngine.getInstanceId(), directory);
	        // Zero is the only success code. Any other value is logged under the DictEngine tag
	        // and reported as a plain Exception with no message.
	        if (retCode == 0) {
	        	return;
	        }
	        
	        Log.d("DictEngine", "error:"+retCode);
	        throw new Exception();
		}
		catch (Throwable ex) {
			// The catch also sees anything thrown by the native call itself. sneakyThrow rethrows
			// each throwable as it is, so the checked Exception above reaches callers even though
			// no throws clause is declared.
			throw JNIEngine.<RuntimeException>sneakyThrow(ex);
		}
	}
    
	public final void setRegistrationMode(int mode) {
		nativeEngine.setRegistrationMode(nativeEngine.getInstanceId(), mode);
	}
	
	public final void setSpeexBuffer(byte[] buffer, int length) {
		nativeEngine.setSpeexBuffer(buffer, length);
	}
	
	public final int doFuzzySearch(String text, int maxResults, int maxDistance) {
		return nativeEngine.doFuzzySearch(nativeEngine.getInstanceId(), text, maxResults, maxDistance);
	}

	public final int doFullTextSearch(String text) {
		// Full-text and wildcard searches pass a fixed 100 as their last argument, whereas
		// doFuzzySearch takes its extra arguments from the caller.
		return nativeEngine.doFullTextSearch(nativeEngine.getInstanceId(), text, 100);
	}

	public final int doWildCardSearch(String text) {
		return nativeEngine.doWildCardSearch(nativeEngine.getInstanceId(), text, 100);
	}

	public final int doSpellingSearch(String text)
	{
		return nativeEngine.doSpellingSearch(nativeEngine.getInstanceId(), text);
	}
	
	public final int doAnagramSearch(String text)
	{
		return nativeEngine.doAnagramSearch(nativeEngine.getInstanceId(), text);
	}

	public final int recognizeLanguage(String text)
	{
		return nativeEngine.recognizeLanguage(nativeEngine.getInstanceId(), text);
	}

	public final void resetSearch()
	{
		nativeEngine.resetSearch(nativeEngine.getInstanceId());
	}

	public final void translateWord(int globalIndex)
	{
        nativeEngine.translateWord(nativeEngine.getInstanceId(), globalIndex);
	}

	public final boolean setLocalization(int localizationId)
	{
		return nativeEngine.setLocalization(nativeEngine.getInstanceId(), localizationId);
	}

	public final Object[] prepareQueryForSortingSearchResults(String query, Object list)
	{
		return nativeEngine.prepareQueryForSortingSearchResults(nativeEngine.getInstanceId(), query, list);
	}

	public final int sortSearchListRelevant(int curListIndex, String text, Object[] searchResults)
	{
		return nativeEngine.sortSearchListRelevant(nativeEngine.getInstanceId(), curListIndex, text, searchResults, 2);
	}

	public final int compareStrings(String first, String second)
	{
		// This comparison calls the native routine without any instance id; only the
		// case-insensitive variant below passes one.
		return nativeEngine.strCmpA(first, second);
	}
	
	public final int compareStringsIgnoreCase(String first, String second)
	{
		return nativeEngine.strICmp(first, second, nativeEngine.getInstanceId());
	}

	public final int computeCrc32(byte[] data, int count, int crc, boolean isFirst)
	{
		// All four arguments pass straight to the native CRC routine, and this class keeps nothing
		// between calls.
		return nativeEngine.CRC32(data, count, crc, isFirst);
	}

	public final int setCatalog(int index) {
		return nativeEngine.setCatalog(nativeEngine.getInstanceId(), index);
	}
	
	public final int playSoundByIndex(int flag, int orb) {
		return nativeEngine.playSoundByIndex(nativeEngine.getInstanceId(), flag, 1, -1, orb);
	}
	
	public final int getScrollIndex(int vTargetList, String text) 
	{
		return nativeEngine.getScrollIndex(nativeEngine.getInstanceId(), vTargetList, text);
	}	

	public final int getIdByLink(int list, int word, int link) {
		return nativeEngine.getIdByLink(nativeEngine.getInstanceId(), list, word, link);
	}

	public final int getHandle() {
		// Exposes the same instance id that every other call here passes; JNIListInfo uses it for
		// its header reads.
		return nativeEngine.getInstanceId();
	}

	public final int setCurrentWordList(int listIndex) {
		return nativeEngine.setCurrentWordlist(nativeEngine.getInstanceId(), listIndex);
	}

	public final int getCurrentList() {
		return nativeEngine.getCurrentWordList(nativeEngine.getInstanceId());
	}
	
	public final ArrayList getStyleInfo() {
	    return nativeEngine.getStyleInfo(nativeEngine.getInstanceId());
	}
	
	public final byte[] getWordPicture(int pictureIndex) {

		// Returns the raw encoded picture bytes. getWordPictureDrawable makes the same native call
		// with the same fixed 100 and then decodes the result.
		return nativeEngine.getWordPicture(nativeEngine.getInstanceId(), pictureIndex, 100);
	}

	/**
	 * Decodes the picture into a square drawable whose side is size times scale; it returns null
	 * when the engine has no picture data or the data does not decode.
	 */
	public final BitmapDrawable getWordPictureDrawable(int pictureIndex, int maxSize, float scale) {
	    
		byte[] track = nativeEngine.getWordPicture(nativeEngine.getInstanceId(), pictureIndex, 100);
	    if(track == null)
			return null;
	    // decodeByteArray returns null for data it cannot read, and that leads to the second null
	    // return.
	    Bitmap bitmap = BitmapFactory.decodeByteArray(track, 0, track.length);
	    if (bitmap == null)
			return null;
		// The side length is the bitmap's width when both sides fit within maxSize, otherwise it
		// is maxSize. For example, an 80x60 picture with maxSize 128 gives 80, while a 200x100
		// picture gives 128.
		int size = (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize) ? bitmap.getWidth() : maxSize;
		// Scale is applied and then truncated to int, so a size of 80 with scale 1.5 gives a 120
		// by 120 bitmap.
		int width = (int)(size * scale);
	    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, width, true);
	    // the source may be returned unchanged when no scaling is needed
	    if (scaled != bitmap) {
	    	// The source is recycled only when a new bitmap was created, so the drawable never
	    	// wraps a recycled bitmap.
	    	bitmap.recycle();
	    }
	    return new BitmapDrawable(scaled);
	}

	public final String getWordByIndex(int index, int variantIndex) {
		return nativeEngine.getWordByIndex(nativeEngine.getInstanceId(), index, variantIndex);
	}

	public final int getListCount() {
		return nativeEngine.getNumberOfList(nativeEngine.getInstanceId());
	}

	public final int getNumberOfWords() {
		return nativeEngine.getNumberOfWords(nativeEngine.getInstanceId());
	}

	public final String prepareQueryForWildCardSearch(String text, int mask) {
		return nativeEngine.prepareQueryForWildCardSearch(nativeEngine.getInstanceId(), text, mask);
	}

	public final String prepareQueryForFullTextSearch(String text, int mask, Object fulltextContext) {
		return nativeEngine.prepareQueryForFullTextSearch(nativeEngine.getInstanceId(), text, mask, fulltextContext);	
	}

	public final int getWordByText(String text) {
		return nativeEngine.getWordByText(nativeEngine.getInstanceId(), text);
	}

	public final ArrayList getCurrentPath() {
		return nativeEngine.getCurrentPath(nativeEngine.getInstanceId());
	}

	public final void close() {
		if (nativeEngine != null) {
			// Only a null field is guarded. The field is not cleared afterwards, so later calls
			// still reach the same native object with the same id.
			nativeEngine.close(nativeEngine.getInstanceId());
		}
	}

	public final int getCurrentGlobalIndex() {
		return nativeEngine.getCurrentGlobalIndex(nativeEngine.getInstanceId());
	}

	public final int getRealGlobalIndex(int globalIndex) {
		return nativeEngine.getRealGlobalIndex(nativeEngine.getInstanceId(), globalIndex);
	}

	public final int getRealListIndex(int index) {
		return nativeEngine.getRealListIndex(nativeEngine.getInstanceId(), index);
	}

	public final int getRealVariantIndexByTypeVariant(int index) {
		return nativeEngine.getRealVariantIndexByTypeVariant(nativeEngine.getInstanceId(), index);
	}

	public final int getCurrentWordPictureIndex() {
		return nativeEngine.getCurrentWordPictureIndex(nativeEngine.getInstanceId());
	}

	public final int getCurrentWordSoundIndex() {
		return nativeEngine.getCurrentWordSoundIndex(nativeEngine.getInstanceId());
	}

	public final int getDictionaryMinorVersion() {
		return nativeEngine.getDictionaryMinorVersion(nativeEngine.getInstanceId());
	}

	public final int getDictionaryMajorVersion() {
		return nativeEngine.getDictionaryMajorVersion(nativeEngine.getInstanceId());
	}

	public final int getMostSimilarWordByText(String text) {
		return nativeEngine.getMostSimilarWordByText(nativeEngine.getInstanceId(), text);
	}

	public final int getSoundIndexByText(String text) {
		return nativeEngine.getSoundIndexByText(nativeEngine.getInstanceId(), text);
	}

	public final boolean isSeparator(int index) {
		return nativeEngine.isSeparator(nativeEngine.getInstanceId(), index);
	}

	public final boolean hasHierarchy(int listIndex) {
		return nativeEngine.hasHierarchy(nativeEngine.getInstanceId(), listIndex);
	}

	public final boolean switchCurrentDirection() {
		return nativeEngine.switchCurrentDirection(nativeEngine.getInstanceId());
	}

	public final int getLanguageFrom() {
		return nativeEngine.getLanguageFrom(nativeEngine.getInstanceId());
	}

	public final boolean switchDirection(String name) {
		return nativeEngine.switchDirection(nativeEngine.getInstanceId(), name);
	}

	public final boolean registerDictionary(String path) {
		return nativeEngine.registerDictionary(nativeEngine.getInstanceId(), path);
	}

	public final int[] getPictureInfo(int pictureIndex) {
		// Uses the same fixed 100 as the two picture byte calls above.
		return nativeEngine.GetPictureInfo(nativeEngine.getInstanceId(), pictureIndex, 100);
	}

	public final boolean isListSorted(int listIndex) {
		return nativeEngine.isListSorted(nativeEngine.getInstanceId(), listIndex);
	}
	
	public final ListInfo getListInfo(final int listIndex) {
		// Each call builds a new view and nothing is cached. Every getter on the view queries the
		// native engine again, so its answers reflect the engine's state at the moment it is
		// called.
		return new JNIListInfo(this, listIndex);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime. T is inferred as RuntimeException at the call
		// site, so the compiler accepts a checked throwable. The RuntimeException return type
		// exists only so callers can write throw in front of the call.
		throw (T) thrown;
	}

	/**
	 * Word list types matching the integer codes read from field 12 of a list header; the
	 * full-text types fill the block from 0x100 through 0x1FF.
	 */
	public static enum eWordListType
	{
		eWordListType_Unknown,
		eWordListType_Dictionary,
		eWordListType_Catalog,
		eWordListType_AdditionalInfo,
		eWordListType_RegularSearch,
		eWordListType_Sound,

		eWordListType_FullTextSearchBase,
		eWordListType_FullTextSearchHeadword,
		eWordListType_FullTextSearchContent,

		eWordListType_FullTextSearchTranslation,
		eWordListType_FullTextSearchExample,
		eWordListType_FullTextSearchDefinition,

		eWordListType_FullTextSearchPhrase,
		eWordListType_FullTextSearchLast,

		eWordListType_Hidden,
		eWordListType_DictionaryForSearch,
		eWordListType_MorphologyBaseForm,
		eWordListType_MorphologyInflectionForm;

		/**
		 * Used only by fromCode to bound the full-text range. Constants without a case here, such
		 * as the full-text subtypes from Headword to Phrase, fall through to default and give 0.
		 */
		private int getCode()
	    {
			switch (this) {
				case eWordListType_Unknown:
				return 0;

				case eWordListType_Dictionary:
				return 1;

				case eWordListType_Catalog:
				return 2;

				case eWordListType_AdditionalInfo:
				return 3;

				case eWordListType_RegularSearch:
				return 4;

				case eWordListType_Sound:
				return 5;

				case eWordListType_FullTextSearchBase:
				return 0x100;

				case eWordListType_FullTextSearchLast:
				return 0x1FF;

				case eWordListType_Hidden:
				return 0x200;

				case eWordListType_DictionaryForSearch:
				return 0x201;

				case eWordListType_MorphologyBaseForm:
				return 0x202;

				case eWordListType_MorphologyInflectionForm:
				return 0x203;

			default:
				return 0;
			}
	    }

	    public static eWordListType fromCode(int code)
	    {
	        // Exact codes are matched first, so 257 gives FullTextSearchHeadword rather than the
	        // base type.
	        switch (code) {
		        case 0:
	            return eWordListType_Unknown;

		        case 1:
	            return eWordListType_Dictionary;

		        case 2:
	            return eWordListType_Catalog;

		        case 3:
	            return eWordListType_AdditionalInfo;

		        case 4:
	            return eWordListType_RegularSearch;

		        case 5:
	            return eWordListType_Sound;

		        case 256:
	            return eWordListType_FullTextSearchBase;

		        case 257:
	            return eWordListType_FullTextSearchHeadword;

		        case 258:
	            return eWordListType_FullTextSearchContent;

		        case 259:
				return eWordListType_FullTextSearchTranslation;

		        case 260:
				return eWordListType_FullTextSearchExample;

		        case 261:
				return eWordListType_FullTextSearchDefinition;

		        case 262:
				return eWordListType_FullTextSearchPhrase;

		        case 511:
	            return eWordListType_FullTextSearchLast;

		        case 512:
	            return eWordListType_Hidden;

		        case 513:
				return eWordListType_DictionaryForSearch;

		        case 514:
				return eWordListType_MorphologyBaseForm;

		        case 515:
				return eWordListType_MorphologyInflectionForm;

			default:
	        // Other codes within 256..511, such as 300, collapse to FullTextSearchBase. Anything
	        // else, such as 6, 1000 or a negative code, gives Unknown, so this method never
	        // returns null.
	        if (code >= eWordListType_FullTextSearchBase.getCode() && code <= eWordListType_FullTextSearchLast.getCode())
	        {
	            return eWordListType_FullTextSearchBase;
	        }
	        else
	        {
	            return eWordListType_Unknown;
	        }
			}
		}

	    @Override
	    public final String toString()
	    {
	        // Three constants get readable labels; every other constant prints its declared name,
	        // for example eWordListType_Sound.
	        switch (this) {
		        case eWordListType_Dictionary:
	            return "Dictionary";

		        case eWordListType_Catalog:
	            return "Parasebook";

		        case eWordListType_AdditionalInfo:
	            return "Additional info";
			default:
	            return name();
	        }
	    }
	}
	
}
