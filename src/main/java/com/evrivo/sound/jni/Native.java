/*
 * Declares native methods that open a dictionary, find and write words, read sound information and
 * close the dictionary, alongside two long fields.
 */
package com.evrivo.sound.jni;

public class Native {
	
	private long corePtr;
	private long soundPtr;
	
	/**
	 * Opens Dictionary
	 */
	public native int open(String fullPath, String overlay, String pathForOvl);
	
	/**
	 * Finds word in dictionary
	 */
	public native int findWord(String word);
	
	public native int writeWord(int w, String word);
	
	public native Object getSoundInfo(int param1, int param2);
	
	public native void close();
	
}
