/*
 * Stores favorite words under the favorites content URI. It inserts items, tests membership with
 * the shared selection, counts rows, and deletes all rows or one by id. Unlike history, nothing
 * here checks for duplicates. Migration ignores the time it is given, so each imported item is
 * stamped with the current clock.
 */
package com.evrivo.core.itemstorage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrivo.core.WordItem;

public class FavoritesManager extends AbstractItemManager {
    public FavoritesManager(Context context) {
		super(context);
	}
    
	public final void migrateFavorites() {
		migrateFromPreferences("Favorites");
    }
    
    public final Cursor queryAll() {
		return resolver.query(StorageColumn.FavoritesColunmns.CONTENT_URI, null, null, null, null);
    }
    
    /**
     * Counts by querying every row and then closing the cursor; a null cursor counts as 0.
     */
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
    
	public final boolean contains(WordItem item) {
		Cursor cursor = resolver.query(StorageColumn.FavoritesColunmns.CONTENT_URI, null, buildSelection(item), null, null);
		try {
			// True when at least one row matches; a null cursor counts as not found.
			return cursor != null ? cursor.moveToFirst() : false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}

	@Override
	public final Uri insertItem(WordItem item, long time) {
		return addItem(item);
	}
	
	public final Uri addItem(WordItem item) {
		return resolver.insert(StorageColumn.FavoritesColunmns.CONTENT_URI, toContentValues(item));
	}
	
	public final int deleteAll() {
		return resolver.delete(StorageColumn.FavoritesColunmns.CONTENT_URI, null, null);
	}
	
	public final int deleteById(long id) {
		return resolver.delete(ContentUris.withAppendedId(StorageColumn.FavoritesColunmns.CONTENT_URI, id), null, null);
	}
}
