/*
 * Keeps a serializable list of WordItem entries with the newest at index 0. The list is
 * synchronized, and compound steps also lock on it. The listener is transient, so it is not
 * written out with the object.
 */
package com.evrivo.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class History implements Serializable {
	private static final long serialVersionUID = 1L;

	public interface ChangeListener {
    }

	private transient ChangeListener listener;
	private List items;

	public History() {
		items = Collections.synchronizedList(new ArrayList());
	}

	private List snapshot() {
		synchronized(items) { return Collections.unmodifiableList(items); }
	}

    private void notifyChanged() {
    	if(listener != null) {
    		snapshot();
    	}
    }

    public final int size() {
    	synchronized(items) {
    		return items.size();
    	}
    }

    /**
     * Removes from index 0, where pushRecent inserts, so the most recently pushed entries go
     * first; count is capped at the size, and zero or a negative count removes nothing.
     */
    public final void removeOldest(int count) {
    	synchronized(items) {
	    	count = Math.min(count, items.size());
	    	for(int i = 0; i<count; i++) {
	    		items.remove(0);
	    	}
    	}
    }

    public final void pushRecent(WordItem item) {
        synchronized(items) {
        	if(items.size() > 0) {
        		// Only the newest entry is compared, so an item that repeats one further back is
        		// added again.
        		if(((WordItem)items.get(0)).equals(item)) {
        			return;
        		}
        	}

        	// A new WordItem built from item is stored, and only that new entry gets its phrase
        	// flag cleared.
        	WordItem newItem = new WordItem(item);
        	newItem.setPhrase(false);
        	items.add(0, newItem);
        	notifyChanged();
        }
    }

    public final WordItem getItem(int number) {
    	synchronized(items) {
    		// Throws IndexOutOfBoundsException for any number outside 0 to size minus one.
    		return (WordItem)items.get(number);
    	}
    }

    public final void clear() {
    	synchronized(items) {
    		items.clear();
    	}
        notifyChanged();
    }
}
