package com.evrivo.core;

/**
 * Translates the entry at the item's count while holding launcher.lock. Any exception is
 * reported to the progress activity instead of being thrown.
 */
final class DictionaryItemRunnable implements Runnable {

    DictionaryItemRunnable(Launcher launcher, Dictionary dictionary, WordItem wordItem) {
        this.launcher = launcher;
        this.dictionary = dictionary;
        this.wordItem = wordItem;
    }

    public final void run() {
          synchronized (launcher.lock) {
              try {
                  dictionary.translate(wordItem.getCount());
              } catch (Exception ex) {
                  launcher.getProgressActivity().onError();
              }
          }
    }

    final Launcher launcher;
    final Dictionary dictionary;
    final WordItem wordItem;
}
