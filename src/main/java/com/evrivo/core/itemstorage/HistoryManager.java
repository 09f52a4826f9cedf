/*
 * Keeps the lookup history under the history content URI, newest first. Adding an item that
 * already has a matching row only refreshes that row's time. A new item is inserted and the table
 * is then trimmed through the raw URI. Migration skips both and inserts with the time the caller
 * gives.
 */
package com.evrivo.core.itemstorage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrivo.core.WordItem;

public class HistoryManager extends AbstractItemManager {
    public HistoryManager(Context context) {
        super(context);
    }
    
    public final void migrateHistory() {
    	migrateFromPreferences("History");
    }
    
    public final Cursor queryAll() {
    	return resolver.query(StorageColumn.HistoryColumns.CONTENT_URI, null, null, null, "time DESC");
    }

    public final int count() {
		Cursor counter = queryAll();
		try {
			return counter != null ? counter.getCount() : 0;
		} finally {
			if (counter != null) {
				counter.close();
			}
		}
    }
    
    /**
     * Returns the _id of the first row that matches buildSelection, or -1 when no row matches or
     * the query gives null.
     */
    private int findId(WordItem item) {
    	int id = -1;
    	Cursor cursor = resolver.query(StorageColumn.HistoryColumns.CONTENT_URI, null, buildSelection(item), null, null);
        try {
    		if (cursor != null && cursor.moveToFirst()) {
    			id = cursor.getInt(cursor.getColumnIndex("_id"));
    		}
        } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
        }
        
        return id;
    }

	@Override
	public final Uri insertItem(WordItem item, long time) {
		ContentValues cv = toContentValues(item);
		// Swaps the current clock from toContentValues for the caller's time, which migration
		// counts down to keep order; these rows are neither checked for duplicates nor trimmed.
		cv.remove("time");
        cv.put("time", time);
		
		return resolver.insert(StorageColumn.HistoryColumns.CONTENT_URI, cv);
	}
	
	public final Uri addItem(WordItem item) {
		Uri uri = null;
		
		int _id = findId(item);
		// A repeated lookup moves its existing row to the top by updating its time instead of
		// adding a new row.
		if (_id != -1) {
			ContentValues cv = new ContentValues();
	        cv.put("time", System.currentTimeMillis());
	        resolver.update(ContentUris.withAppendedId(StorageColumn.HistoryColumns.CONTENT_URI, _id), cv, null, null);
	        
	        uri = ContentUris.withAppendedId(StorageColumn.HistoryColumns.CONTENT_URI, _id);
		} else {
			uri = resolver.insert(StorageColumn.HistoryColumns.CONTENT_URI, toContentValues(item));
			
			// keep only the 100 most recent entries
			resolver.delete(StorageColumn.HistoryColumns.RAW_CONTENT_URI, null, null);
		}
		
		return uri;
	}
	
	public final int deleteAll() {
		return resolver.delete(StorageColumn.HistoryColumns.CONTENT_URI, null, null);
	}
}
