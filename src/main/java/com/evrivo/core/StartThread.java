/*
 * Loads the native libraries and opens the dictionary and morphology data to produce a
 * DictManager. The context constructor reads the file-name resources into three name arrays and
 * loads the libraries, falling back to copies extracted from assets. start runs prepareState,
 * which records in ClientState which bases are configured and whether their files exist. It then
 * loads the two engines, builds a Morphology and replaces any previous DictManager. Later steps
 * and Morphology read these ClientState flags, so the checks must run first.
 */
package com.evrivo.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.morphology.jni.Native;
import com.evrivo.reg.oald.DownloadSelectedActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.wrappers.engine.IEngine;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StartThread {
	
	static {
		// Runs once, on first use of the class, so the storage lists are filled before
		// getDefaultStorage reads them.
		StorageOptions.discoverStorages();
	}
	
	private DictManager dictManager;
	
	public StartThread() {
		
	}
		
	private String[] primaryNames = new String[2];
	private String[] secondaryNames = new String[2];
	private String[] morphoNames = new String[2];
	public Context context;
	
	public StartThread(Context context) {
		this.context = context;
		
		primaryNames[0] = this.context.getString(R.string.dictionaryUid1);
		primaryNames[1] = this.context.getString(R.string.dictionaryUid2);
		secondaryNames[0] = this.context.getString(R.string.morphologyUid1);
		secondaryNames[1] = this.context.getString(R.string.morphologyUid2);
		morphoNames[0] = this.context.getString(R.string.morphologyBootFile);
		morphoNames[1] = this.context.getString(R.string.morphologyDataFile);

		init(this.context);		
	}
	
	/**
	 * Type 1 maps to EXTERNAL, type 3 to INTERNAL_SD, and any other type to null.
	 */
	public static DownloadSelectedActivity.Storage storageForType(int type) {
		DownloadSelectedActivity.Storage storage = null;
		switch (type) {
		case 1: storage = DownloadSelectedActivity.Storage.EXTERNAL;
			break;
		case 3: storage = DownloadSelectedActivity.Storage.INTERNAL_SD;
			break;
		default: storage = null;
			break;
		}
		return storage;
	}
	
	/**
	 * Types 1 and 3 give "<root>/Android/data/<package>/files", where root is the chosen storage's
	 * path when it is available and getDefaultStorage() otherwise; a root of "/mnt/sdcard" becomes
	 * "/mnt/sdcard/Android/data/<package>/files". Type 2 gives the internal files directory, and
	 * other types give null.
	 */
	public static String getStoragePath(Context ctx, int type) {
		String path = null;
		
		switch (type) {
		case 1:
		case 3: {
			String sdCardRoot = getDefaultStorage();

			DownloadSelectedActivity.Storage storage = storageForType(type);
			if (storage.isAvailable())
				sdCardRoot = storage.getPath();

			// Ensures exactly one slash before "Android".
			if (!sdCardRoot.endsWith("/"))
				sdCardRoot += "/";
			
			path = sdCardRoot + "Android/data/" + ctx.getPackageName() + "/files";
		}
			break;
		case 2:
			path = ctx.getFilesDir().getAbsolutePath();
			break;
		}

		return path;
	}	
	
	/**
	 * Copies every asset under fallback_lib into libDir, but only when libDir is empty or cannot
	 * be listed, so files already there are never refreshed.
	 */
	private static void extractFallbackLibs(Context context, File libDir) throws IOException {
		if (libDir.list() == null || libDir.list().length <= 0)
		{
			String[] libs = context.getAssets().list("fallback_lib");				
			for (String lib : libs)
			{
				InputStream in = null;
				FileOutputStream fout = null;
				try
				{
					in = context.getAssets().open("fallback_lib/" + lib);
					fout = new FileOutputStream(new File(libDir, lib));
					byte buffer[] = new byte[8096];
					int count = 0;
					while ((count = in.read(buffer)) != -1)
					{
						fout.write(buffer, 0, count);
					}
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (Exception e)
					{
					}
					try
					{
						fout.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}			
	}
	
	private static String[] libraryNames = { "libslovoed-morpho-jni.so", "libnative_engine.so",
											"libsvgandroid.so"};
	private static void loadLibraries(File libsDir) {
		// The third library loads first and without a catch, so its failure reaches init and
		// triggers the fallback. A successful morphology load sets the full-text flag, which
		// MorphoBase reads to choose JNIMorphoData. A failed engine load is only logged.
		System.load(libsDir.getAbsolutePath() + "/" + libraryNames[2]);	
		try {
			Native.loadLibrary(libsDir.getAbsolutePath() + "/" + libraryNames[0]);
			ClientState.setFullTextFlag(true);
		} catch (UnsatisfiedLinkError e) {			
			ClientState.setFullTextFlag(false);
		}
		try {
			com.evrivo.jni.engine.Native.loadLibrary(libsDir.getAbsolutePath() + "/" + libraryNames[1]);
		} catch (UnsatisfiedLinkError e) {
			Log.e("Load engine:", "failed");
		}
	}
	
	/**
	 * Any Throwable from the app's lib directory switches to a private fallback_lib directory,
	 * which is filled from assets if empty before loading again. A second failure propagates to
	 * the caller, and an extraction IOException becomes an ExceptionInInitializerError.
	 */
	public final void init(Context context) {
		File libsDir = null;
		try {
			libsDir = new File("/data/data/" + context.getPackageName() + "/lib");
			loadLibraries(libsDir);
		} catch (Throwable e) {
			libsDir = context.getDir("fallback_lib", Context.MODE_PRIVATE);
			try {
				extractFallbackLibs(this.context, libsDir);
			} catch (IOException e1) {
				throw new ExceptionInInitializerError(e1);
			}
			
			loadLibraries(libsDir);
		}		
	}
			
	/**
	 * Loads only when the primary .sdc files exist; each call re-runs the check and updates the
	 * word-base flag. The second path given to the engine is the internal files directory.
	 */
	private boolean initEngine(IEngine engine, String appName) {
		if (checkEngineData()) {
			engine.loadDictionary(getStoragePath(context,
					ClientState.getStorageBase()), appName, getStoragePath(context,
					2));
			return true;
		}
		return false;
	}	
		
	/**
	 * Returns false at the first non-empty name whose "<path>/<name>.sdc" (or ".prc") file is
	 * missing. Empty names are skipped, so an array with no non-empty names returns true.
	 */
	private static boolean filesExist(String[] names, String path, boolean checkSDC) {
		for(String name : names) {
			if (name.compareTo("") != 0) {
				StringBuilder sb = new StringBuilder(path);
				{
					sb.append("/").append(name).append(checkSDC ? ".sdc" : ".prc");
					if (!new File(sb.toString()).exists())
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Prefers the first removable storage, then the first internal one, then the Environment
	 * external directory.
	 */
	public static String getDefaultStorage() {
		if (!StorageOptions.removableStorages.isEmpty()) {
			return StorageOptions.removableStorages.get(0);
		} else {
			if (!StorageOptions.internalStorages.isEmpty()) {
				return StorageOptions.internalStorages.get(0);
			} else
				return Environment.getExternalStorageDirectory().getPath();			
		}
	}		
		
	private boolean checkEngineData() {
		ClientState.setWordBase(filesExist(primaryNames, getStoragePath(context, ClientState.getStorageBase()), true));
		return ClientState.isWordBase();
	}
	
	/**
	 * nativeOK stays true only if every non-empty name is found as a "morpho" asset. The word-list
	 * flag is set when either those assets or the .prc files on morphology storage are all
	 * present. Without a configured morphology base, returns false and leaves the flag unchanged.
	 */
	private boolean checkMorphoData() {
		boolean nativeOK = true;
		if (ClientState.isMorphBase()) {
			for(String name : morphoNames) {
				if (name.compareTo("") != 0 && Utils.findAssetPath(context, name, "morpho") == null) {
					nativeOK = false;
					break;
				}
			}			
			
			ClientState.setWordListFlag(nativeOK | filesExist(morphoNames, getStoragePath(context, ClientState.getStorageMorph()), false));
			return ClientState.isWordListFlag();
		}		
		return false;
	}
	
	/**
	 * A base counts as configured when either of its two names is non-empty. isInstalled is called
	 * on each base and its result is ignored, then both file flags are refreshed.
	 */
	public final void prepareState() {

		if (secondaryNames[0].compareTo("") == 0
				&& secondaryNames[1].compareTo("") == 0) {
			ClientState.setSecondaryBase(false);
		} else {
			ClientState.setSecondaryBase(true);
		}

		if (morphoNames[0].compareTo("") == 0
				&& morphoNames[1].compareTo("") == 0) {
			ClientState.setMorphBase(false);

		} else {
			ClientState.setMorphBase(true);
		}

		List<BaseManager.Base> bases = BaseManager.getInstance(context).getBases();
		for (BaseManager.Base base : bases) {
			base.isInstalled(context);
		}
		
		checkEngineData();
		checkMorphoData();
	}	
	
	/**
	 * Returns ERROR_COMMON when type-1 storage is not mounted (read-only counts as mounted), the
	 * check of a configured morphology base fails, or primary files are missing. Any exception
	 * gives ERROR_JNI.
	 */
	public final Error start()
	{			
		prepareState();
		
		JNIEngine primaryEngine = new JNIEngine();
		JNIEngine secondaryEngine = new JNIEngine();
		Morphology morphology = null;
		String appName = context.getString(R.string.dictionaryUid1);
		
		boolean extERR = false;

		// Only storage type 1 is checked; a read-only mount still counts as usable.
		if (ClientState.getStorageBase() == 1) {
			String state = Environment.getExternalStorageState();
			extERR = !(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
					.equals(state)); // can't write
		}

		if (extERR) {
			return Error.ERROR_COMMON;
		}

		try {
			// m is true when no morphology base is configured or when its files are present.
			boolean m = checkMorphoData() || !ClientState.isMorphBase();

			// Short-circuits: a failed morphology check of a configured base returns before the
			// primary engine is loaded.
			if (!m || !initEngine(primaryEngine, appName)) {
				return Error.ERROR_COMMON;
			}

			// Receives the same paths and appName as the primary engine, and its result is
			// ignored.
			initEngine(secondaryEngine, appName);

			String path = getStoragePath(context, ClientState.getStorageMorph());
			// Runs the check again. When files are present, the three-argument constructor opens
			// them; otherwise a configured base still gets a Morphology with no files opened.
			if (checkMorphoData()) {
				morphology = new Morphology(context, path, (byte) 0);
			} else {
				if (ClientState.isMorphBase())
					morphology = new Morphology(context, path);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return Error.ERROR_JNI;
		}

		// The old manager is closed only after the new engines load, so every earlier error return
		// leaves it in place.
		if (dictManager != null) {
			dictManager.close();
		}

		dictManager = new DictManager(primaryEngine, secondaryEngine,
				morphology, context);

		return Error.ERROR_NO;
	}
	
	public final DictManager getDictManager()
	{
		return dictManager;
	}

	public enum Error {
		ERROR_COMMON, ERROR_JNI, ERROR_NO
	}
}
