package com.evrivo.core;

public enum SearchModel$SearchType {
	WILL_CARD, FUZZY, ANAGRAM, SPELLING, FULL_TEXT, NONE
}
