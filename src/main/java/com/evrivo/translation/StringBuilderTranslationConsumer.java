package com.evrivo.translation;

/**
 * Collects the string forms of appended objects in one builder, and getText returns that live
 * builder rather than a copy.
 */
public class StringBuilderTranslationConsumer implements TranslationConsumer {
	private StringBuilder sb = new StringBuilder();

	@Override
	public final CharSequence getText() {
		return sb;
	}

	@Override
	public final void append(Object text) {
		sb.append(text);
	}
}
