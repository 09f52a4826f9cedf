/*
 * Groups the word lists of two JNI engines by type and wraps each engine in a Dictionary. The
 * constructor walks every list index of the primary engine, switches both engines to it and files
 * the index under its type in listsByType. It then selects each dictionary list on the primary
 * Dictionary to map its direction string to its index. Later calls read these maps.
 * getFirstDictionary selects the first dictionary list, while getAdditionalInfoMap and reload
 * switch lists temporarily and put the previous ones back. close releases both engines and the
 * morphology, skipping any that are null.
 */
package com.evrivo.core;

import android.content.Context;

import com.evrivo.wrappers.engine.JNIEngine;
import com.evrivo.wrappers.engine.ListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Contains lists of dictionaries and methods for working with lists and getting
 * descriptions about dictionaries.
 */
public class DictManager
{

	private final Context context;

	/**
	 * Maps each word list type to an ArrayList of list indices in ascending order; each of the six
	 * types stored below gets an entry, possibly empty.
	 */
	private final HashMap listsByType;

	/**
	 * Maps a direction's string form to its dictionary list index; if two lists share a direction,
	 * the later index wins.
	 */
	private final HashMap indexByDirection;

	private final Dictionary primaryDictionary;

	private final Dictionary secondaryDictionary;

	private final JNIEngine primaryEngine;

	private final JNIEngine secondaryEngine;

	private final Morphology morphology;

	public DictManager(JNIEngine primary, JNIEngine secondary, Morphology morphology, Context context)
	{
		this.context = context;
		this.primaryEngine = primary;
		this.morphology = morphology;
		this.secondaryEngine = secondary;

		this.listsByType = new HashMap();
		// The count comes from the primary engine only; the secondary engine is switched to the
		// same index each time.
		int listCount = primary.getListCount();
		ArrayList dictList = new ArrayList();
		ArrayList additionalInfoList = new ArrayList();
		ArrayList fullTextSearchList = new ArrayList();
		ArrayList inflectionFormList = new ArrayList();
		ArrayList baseFormList = new ArrayList();
		ArrayList dictionaryForSearchList = new ArrayList();

		for (int listIdx = 0; listIdx < listCount; listIdx++)
		{
			// Both engines are switched first, so setLocalization below applies while this list is
			// current.
			primary.setCurrentWordList(listIdx);
			secondary.setCurrentWordList(listIdx);
			ListInfo listInfo = primary.getListInfo(listIdx);
			JNIEngine.eWordListType type = listInfo.getType();

			// Types not named in the cases add the index to no per-type list.
			switch (type)
			{
			// создание списка словарей
				case eWordListType_Dictionary :
					dictList.add(listIdx);
					break;
				// создание списка даодатков (информации обо всех допдополнениях)
				case eWordListType_AdditionalInfo :

					/*
					 * add locilization
					 */
					if(HardcodedConstants.AppStore.isLocalizedStore()){
						primary.setLocalization(ClientState.getLanguage().getCode());
						secondary.setLocalization(ClientState.getLanguage().getCode());
					}
					
					additionalInfoList.add(listIdx);
					break;
				case eWordListType_MorphologyInflectionForm :
					inflectionFormList.add(listIdx);
					break;
				case eWordListType_MorphologyBaseForm :
					baseFormList.add(listIdx);
					break;
				case eWordListType_DictionaryForSearch :
					dictionaryForSearchList.add(listIdx);
					break;
			}
			// A dictionary list flagged for full-text search lands in both dictList and
			// fullTextSearchList, whereas a flagged base-form or inflection-form list stays only
			// in its morphology list.
			if (listInfo.isFullTextSearch()
					&& !(type == JNIEngine.eWordListType.eWordListType_MorphologyInflectionForm)
					&& !(type == JNIEngine.eWordListType.eWordListType_MorphologyBaseForm))
			{
				fullTextSearchList.add(listIdx);
			}
		}
		listsByType.put(JNIEngine.eWordListType.eWordListType_Dictionary, dictList);
		listsByType.put(JNIEngine.eWordListType.eWordListType_AdditionalInfo, additionalInfoList);
		listsByType
				.put(JNIEngine.eWordListType.eWordListType_FullTextSearchBase, fullTextSearchList);
		listsByType.put(JNIEngine.eWordListType.eWordListType_MorphologyInflectionForm,
				inflectionFormList);
		listsByType.put(JNIEngine.eWordListType.eWordListType_MorphologyBaseForm, baseFormList);
		listsByType.put(JNIEngine.eWordListType.eWordListType_DictionaryForSearch,
				dictionaryForSearchList);

		this.indexByDirection = new HashMap();
		this.primaryDictionary = new Dictionary(context, primary, morphology != null ? morphology
				.getBase() : null, this);
		// Selecting each dictionary list in turn reads its direction, so the primary dictionary
		// ends on the last list in dictList.
		for (Iterator it = dictList.iterator(); it.hasNext();)
		{
			int dictIdx = ((Integer) it.next()).intValue();
			this.primaryDictionary.selectDictionary(dictIdx);
			this.indexByDirection
					.put(this.primaryDictionary.getCurrentDirection().toString(), dictIdx);
		}

		// create secondary dictionary.
		secondaryDictionary = new Dictionary(context, secondary, morphology != null ? morphology
				.getBase() : null, this);
	}

	public final Dictionary getSecondaryDictionary()
	{
		return secondaryDictionary;
	}

	public final Dictionary getPrimaryDictionary()
	{
		return primaryDictionary;
	}

	/**
	 * Returns null when no dictionary list has this direction.
	 */
	public final Integer getDictionaryIndex(Direction dir)
	{
		return (Integer) indexByDirection.get(dir.toString());
	}

	/**
	 * Finds the dictionary whose source language has the given code
	 * 
	 * @param languageCode a language code
	 * @return index of that dictionary, or -1 if there is none
	 */
	public final Integer getDirectionIndex(int languageCode)
	{
		// Keys come in HashMap order, so when several dictionaries share a source language, which
		// one is returned is not fixed.
		for (Iterator it = indexByDirection.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			Direction dir = new Direction(key);
			if (dir.getFrom().getCode() == languageCode)
			{
				return (Integer) indexByDirection.get(key);
			}
		}

		// Autoboxed, so callers get Integer -1 here rather than null, unlike getDictionaryIndex.
		return -1;
	}

	public final synchronized JNIEngine getPrimaryEngine()
	{
		return primaryEngine;
	}

	public final synchronized JNIEngine getSecondaryEngine()
	{
		return secondaryEngine;
	}

	public final synchronized List<Integer> getDictionaryLists()
	{
		return (List) this.listsByType.get(JNIEngine.eWordListType.eWordListType_Dictionary);
	}

	public final synchronized List getAdditionalInfoLists()
	{
		return (List) this.listsByType.get(JNIEngine.eWordListType.eWordListType_AdditionalInfo);
	}

	public final synchronized List getFullTextSearchLists()
	{
		return (List) this.listsByType.get(JNIEngine.eWordListType.eWordListType_FullTextSearchBase);
	}

	public final synchronized List getInflectionFormLists()
	{
		return (List) this.listsByType
				.get(JNIEngine.eWordListType.eWordListType_MorphologyInflectionForm);
	}

	public final synchronized List getBaseFormLists()
	{
		return (List) this.listsByType.get(JNIEngine.eWordListType.eWordListType_MorphologyBaseForm);
	}

	public final synchronized List getSearchLists()
	{
		return (List) this.listsByType
				.get(JNIEngine.eWordListType.eWordListType_DictionaryForSearch);
	}

	/**
	 * возвращает первый словарь в списке словарей
	 */
	public final Dictionary getFirstDictionary()
	{
		Dictionary result = null;
		// With no dictionary lists the result is null and the current selection is left as it is.
		if (((ArrayList) this.listsByType.get(JNIEngine.eWordListType.eWordListType_Dictionary))
				.size() > 0)
		{
			result = this.primaryDictionary;
			this.primaryDictionary.selectDictionary(((Integer) ((ArrayList) this.listsByType
					.get(JNIEngine.eWordListType.eWordListType_Dictionary)).get(0)).intValue());
		}
		;
		return result;
	}

	public final void close()
	{
		if (primaryEngine != null)
		{
			primaryEngine.close();
		}
		if (morphology != null)
		{
			morphology.close();
		}
		if (secondaryEngine != null)
		{
			secondaryEngine.close();
		}
	}

	/**
	 * Returns the words of all additional information lists, keyed by their
	 * index in the list.
	 */
	public final HashMap getAdditionalInfoMap()
	{
		final HashMap result = new HashMap();

		// Other code synchronizing on primaryDictionary is held off while the selection is
		// switched and put back.
		synchronized (primaryDictionary)
		{
			// save current dictionary
			final int oldId = primaryDictionary.getCurrentDictionaryId();
			ArrayList aiList = (ArrayList) this.listsByType
					.get(JNIEngine.eWordListType.eWordListType_AdditionalInfo);
			for (Iterator it = aiList.iterator(); it.hasNext();)
			{
				primaryDictionary.selectDictionary(((Integer) it.next()).intValue());
				primaryDictionary.checkLocalization(ClientState.getLanguage().getCode());
				for (int i = 0; i < primaryDictionary.getWordCount(); i++)
				{
					// Keys are word indices within each list, so a later list overwrites earlier
					// ones: lists of 3 and 2 words give keys 0 and 1 from the second list and key
					// 2 from the first.
					result.put(i, primaryDictionary.getWordText(i));
				}
			}
			primaryDictionary.selectDictionary(oldId);
		}
		;
		return result;
	}

	/**
	 * After a change of the UI language, switches the additional information lists of both
	 * engines to it, as the constructor does; the current lists are kept.
	 */
	public final void reload()
	{
		// Does nothing unless the store is localized, the same condition the constructor checks.
		if (!HardcodedConstants.AppStore.isLocalizedStore())
			return;
		// The current lists are saved because setCurrentWordList in the loop moves both engines
		// off them.
		int primaryList = primaryEngine.getCurrentList();
		int secondaryList = secondaryEngine.getCurrentList();
		for (Iterator it = getAdditionalInfoLists().iterator(); it.hasNext();)
		{
			int listIdx = ((Integer) it.next()).intValue();
			primaryEngine.setCurrentWordList(listIdx);
			secondaryEngine.setCurrentWordList(listIdx);
			primaryEngine.setLocalization(ClientState.getLanguage().getCode());
			secondaryEngine.setLocalization(ClientState.getLanguage().getCode());
		}
		primaryEngine.setCurrentWordList(primaryList);
		secondaryEngine.setCurrentWordList(secondaryList);
	}

	public final boolean containsDictionary(int dictId)
	{
		// dictId is boxed to an Integer, so this matches a stored list index value, not a position
		// in the list.
		return ((ArrayList) this.listsByType.get(JNIEngine.eWordListType.eWordListType_Dictionary))
				.contains(dictId);
	}

}
