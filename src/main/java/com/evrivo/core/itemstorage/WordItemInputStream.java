/*
 * Deserializes stored objects while rewriting any class descriptor whose name contains "WordItem"
 * so that it resolves to the current WordItem class with serial version 1, letting old serialized
 * data load into it.
 */
package com.evrivo.core.itemstorage;

import com.evrivo.core.WordItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;

final class WordItemInputStream extends ObjectInputStream {

	
	final AbstractItemManager itemManager;

	WordItemInputStream(AbstractItemManager itemManager, InputStream in)
			throws IOException {
		super(in);
		this.itemManager = itemManager;
	}

	/** {@inheritDoc} */
	@Override
	protected final ObjectStreamClass readClassDescriptor()
			throws IOException, ClassNotFoundException {
		// The descriptor is patched through reflection on ObjectStreamClass's private fields; if a
		// field is missing or access fails, the stack trace is printed and the descriptor is
		// returned unchanged.
		ObjectStreamClass oscl = super.readClassDescriptor();
		// A substring match, so any class name containing "WordItem" is remapped.
		if (oscl.getName().contains("WordItem")) {
			// Remap any serialized WordItem descriptor to the current class
			// and a serial version of 1.
			try {
				Field id = oscl.getClass().getDeclaredField("svUID");
				id.setAccessible(true);
				id.setLong(oscl, 1L);
				id = oscl.getClass().getDeclaredField("className");
				id.setAccessible(true);
				id.set(oscl, WordItem.class.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return oscl;
	}

	/** {@inheritDoc} */
	@Override
	public final int readInt() {
		// An IOException such as end of stream yields -1 instead of being thrown.
		int value = -1;
		try {
			value = super.readInt();
		} catch (IOException e) {
		}
		return value;
	}
}
