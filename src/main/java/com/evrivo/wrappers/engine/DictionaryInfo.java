/*
 * Declares DictionaryInfo as an empty interface with no members.
 */
package com.evrivo.wrappers.engine;

public interface DictionaryInfo {

}
