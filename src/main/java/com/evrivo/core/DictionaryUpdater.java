/*
 * Plays one sound range from the dictionary at index while holding the dictionary's lock, then
 * reselects the dictionary that was current before. When data is non-null it is first loaded into
 * the engine's Speex buffer. Because the lock covers the whole switch, code that also locks this
 * dictionary never sees the temporary selection.
 */
package com.evrivo.core;

final class DictionaryUpdater
  implements Runnable
{
  final Launcher launcher;
  final Dictionary dictionary;
  final int index;
  final byte[] data;
  final int start;
  final int end;

  DictionaryUpdater(Launcher launcher, Dictionary dictionary, int index, byte[] data, int start, int end)
  {
    this.launcher = launcher;
    this.dictionary = dictionary;
    this.index = index;
    this.data = data;
    this.start = start;
    this.end = end;
  }

  public final void run()
  {
    synchronized (dictionary)
    {
      int previousId = dictionary.getCurrentDictionaryId();
      dictionary.selectDictionary(index);
      if (data != null)
      {
        dictionary.engine.setSpeexBuffer(data, data.length);
      }
      dictionary.playSoundByIndex(start, end);
      dictionary.selectDictionary(previousId);
    }
  }
}
