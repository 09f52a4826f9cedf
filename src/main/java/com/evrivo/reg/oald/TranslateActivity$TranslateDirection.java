package com.evrivo.reg.oald;

/**
 * CURRENT reloads the word from the intent; the others move to a neighbouring word.
 */
public enum TranslateActivity$TranslateDirection{
	FORWARD,
	BACK,
	CURRENT;
	
	public static TranslateActivity$TranslateDirection fromForward(boolean forward){ 
		return forward ? FORWARD : BACK;
	}
}
