/*
 * Carries a word and a style alias from a JavaScript translate call to the main thread, where run
 * hands both unchanged to JavaScriptEvrivo.translateImpl.
 */
package com.evrivo.translation;

final class TranslateJsRunnable implements Runnable {
    final TranslateImpl.JavaScriptEvrivo owner;
    final String word;
    final String alias;

    TranslateJsRunnable(TranslateImpl.JavaScriptEvrivo owner, String word, String alias) {
        this.owner = owner;
        this.word = word;
        this.alias = alias;
    }

    @Override
    public final void run() {
        owner.translateImpl(word, alias);
    }
}
