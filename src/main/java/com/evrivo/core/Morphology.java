/*
 * Finds the base or inflected forms of a word for dictionary lookup. A Morphology owns a main
 * MorphoBase, which the three-argument constructor links to a fallback base. Each base wraps a
 * core picked by ClientState.isFullTextFlag() when the base is built. MorphoBase.lookup first asks
 * the owner's oaldHelper for inflections and uses its own core only when the helper gives back the
 * word alone. It then marks which forms the given Dictionary can translate. close shuts the cores
 * of the main base and of its fallback.
 */
package com.evrivo.core;

import android.content.Context;
import android.util.Log;

import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.morphology.WordForm;
import com.evrivo.reg.oald.R;
import com.evrivo.wrappers.morphology.IMorphologyCore;
import com.evrivo.wrappers.morphology.JNIMorphoData;
import com.evrivo.wrappers.morphology.JavaMorphoData;

import java.util.Collections;
import java.util.List;

public class Morphology {

	/**
	 * Opens no file, so base.loaded stays false and isReady() returns false.
	 */
	public Morphology(Context context, String ipath) {
		path = ipath;
		base = new MorphoBase(this, context);
	}

	public Morphology(Context context, String ipath,byte unsuitableVariable) {
		this(context, ipath);
		
		String bootFile = context.getString(R.string.morphologyBootFile);
		String dataFile = context.getString(R.string.morphologyDataFile);

		String path = this.path;
		MorphoBase current = base;
		MorphoBase fallback = new MorphoBase(this, context);

		// the main base opens the first file, its fallback base opens the second one
		boolean loop = true;
		// Runs exactly twice. The second pass swaps in the data file, moves to the fallback base
		// and sets that base's own fallback to the main base. On either pass an empty file name
		// sets that base's core to null instead of opening it.
		while (true) {
			current.fallback = fallback;
			current.loaded = false;

			if (bootFile.compareTo("") != 0) {
				try {
					current.core.open(path, bootFile,
							new sldPRCFile());
					// Set only after open returns. A sldException leaves loaded false, so
					// isReady() reports the base as unusable.
					current.loaded = true;
				} catch (sldException e) {

					e.printStackTrace();
				}
			} else {
				current.core = null;
			}

			if (!loop)
				break;

			loop = false;
			bootFile = dataFile;
			dataFile = "";
			fallback = current;
			current = current.fallback;
		}
		
		// Only this constructor creates the helper. Morphologies built with two arguments keep it
		// null, so their lookup goes straight to the core.
		oaldHelper = new MorphoOALDHelper(context);
	}

	/**
	 * If a query contains any of these characters, lookup skips inflection, forms stay null and
	 * the result is null.
	 */
	static final char SEPARATORS[] = { ' ', '-', '.', '\\', '|', '/', '[', ']',
			';', ':', ',' };

	public final MorphoBase getBase() {
		return base;
	}

	/**
	 * Does nothing unless the word-list flag is set. A failed close of the main core is printed,
	 * and the fallback core is still closed.
	 */
	public final void close() {
		if (ClientState.isWordListFlag()) {
			if (base.getCore() != null) {
				try {
					base.getCore().close();

				} catch (sldExceptionResource e) {
					e.printStackTrace();
				}
			}

			if (base.getFallback() != null
					&& base.getFallback().getCore() != null) {
				try {
					base.getFallback().getCore().close();

				} catch (sldExceptionResource e) {
					e.printStackTrace();
				}
			}
		}
	}


	private MorphoBase base;
	MorphoOALDHelper oaldHelper;
	private String path;

	public static class MorphoBase {

		public MorphoBase(Morphology owner, Context context) {
			this.owner = owner;
			core = (ClientState.isFullTextFlag()) ? new JNIMorphoData(context)
					: new JavaMorphoData();
		}

		/**
		 * Returns null for a null or blank word, a word with separators, or no forms. For "cats"
		 * with forms ["cat","cats"], "cat" differs, so pending becomes false and "cat" is marked
		 * translatable if its prefix index is found. "cats" equals the word, so it is not
		 * translated, but it differs from forms[0], so ready becomes true. formIndex takes the
		 * prefix index of the first translatable form while it still reads -1.
		 */
		public final MorphoState lookup(String word, Dictionary dictionary) {
			MorphoState state = null;

			if (word == null || word.trim().length() == 0) 
				return state;

			// Accents go before the separator check, so the state stores the unaccented spelling.
			word = Utils.removeAccents(word);
		
			boolean containsSepartors = false;
		
			for(char sep : Morphology.SEPARATORS) {
				if (word.indexOf(sep) != -1) {
					containsSepartors = true;
					break;
				}
			}
		
			WordForm[] forms = null;

			if (containsSepartors == false) {				
				List<String> inflectedForms = null;
			
				// The external core is asked only when the helper is missing or returns the word alone,
				// as it does when it has no inflections.
				if (owner.oaldHelper != null && !(inflectedForms = owner.oaldHelper.getInflectedForms(word)).equals(Collections.singletonList(word))) {
					// Helper results become forms in list order, with only word set.
					forms = new WordForm[inflectedForms.size()];
					for (int i = 0; i < forms.length; i++) {
						forms[i] = new WordForm();
						forms[i].word = inflectedForms.get(i);
					}
				} else {
					// no inflections in internal db, check shdd
					Log.d("Dictionary",
							"Morphology::getBaseForms get external morphology");
					// The core is used only when a morphology base is configured, the word-list
					// flag is set and a core exists. The core is null when its file name was
					// empty.
					if (ClientState.isMorphBase() == false
							|| ClientState.isWordListFlag() == false || core == null) {
						// no morphology available
						forms = null;
					} else {
						// get forms from shdd file
						forms = core.getBaseForms(word);
					}
				}
			}
			Log.d("Dictionary", String.format(
					"Morphology::getBaseForms forms count %d",
					forms == null ? 0 : forms.length));
			if (forms != null && forms.length != 0) {
				state = new MorphoState(word,
						dictionary.findWordIndex(word), dictionary
								.findPrefixIndex(word) != -1);

				state.pending = true;

				for (WordForm form : forms) {
					boolean equal = word.toLowerCase().trim().compareTo(
							form.word.toLowerCase().trim()) == 0;
					state.pending &= equal;
					state.ready |= forms[0].word.compareTo(form.word) != 0;
					int index = dictionary.findPrefixIndex(form.word);
					form.translate = !equal && index != -1;
					if(form.translate && state.formIndex == -1) {
						state.formIndex = index;
					}
				}

				state.forms = forms;
				return state;
			}

			return state;
		}

		public final boolean isReady() {
			return (core != null && loaded);
		}

		public final IMorphologyCore getCore() {
			return core;
		}

		public final MorphoBase getFallback() {
			return fallback;
		}

		MorphoBase fallback;
		boolean loaded;
		final Morphology owner;
		IMorphologyCore core;
	}
}
