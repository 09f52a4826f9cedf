package com.evrivo.core;

import android.content.Context;

import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.reg.oald.R;

public class Morphology {

	public Morphology(Context context, String ipath) {
		path = ipath;
		base = new Morphology$MorphoBase(this, context);
	}

	/**
	 * The byte argument only selects this overload and is never read. The boot file goes to the
	 * main base and the data file to a second base.
	 */
	public Morphology(Context context, String ipath,byte unsuitableVariable) {
		this(context, ipath);
		
		String bootFile = context.getString(R.string.morphologyBootFile);
		String dataFile = context.getString(R.string.morphologyDataFile);

		String path = this.path;
		Morphology$MorphoBase current = base;
		Morphology$MorphoBase fallback = new Morphology$MorphoBase(this, context);

		// the main base opens the first file, its fallback base opens the second one
		boolean loop = true;
		// Runs exactly twice. Afterwards each base's fallback points at the other: base to the
		// second base, and the second base back to base.
		while (true) {
			current.fallback = fallback;
			current.loaded = false;

			// An empty file name nulls the core, so isReady returns false and close skips that
			// base.
			if (bootFile.compareTo("") != 0) {
				try {
					current.core.open(path, bootFile,
							new sldPRCFile());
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
		
		oaldHelper = new MorphoOALDHelper(context);
	}

	/**
	 * A lookup word containing any of these characters gets no morphological forms.
	 */
	static final char SEPARATORS[] = { ' ', '-', '.', '\\', '|', '/', '[', ']',
			';', ':', ',' };

	public final Morphology$MorphoBase getBase() {
		return base;
	}

	/**
	 * Does nothing unless the word-list flag is set. A failure closing one core does not stop the
	 * other from closing.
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


	private Morphology$MorphoBase base;
	MorphoOALDHelper oaldHelper;
	private String path;
}
