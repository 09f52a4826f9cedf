/*
 * Content provider that keeps the history and favorites stores in two SQLite tables opened through
 * ItemDatabaseHelper. URIs are matched to codes: 1 is history, 2 one history row, 3 favorites, 4
 * one favorites row, and 5 the raw history trim. Each operation handles only some codes: query and
 * insert take 1 and 3, update takes only 2, and delete takes 1, 3, 4 and 5. Changes notify the
 * resolver so that cursors registered in query can refresh.
 */
package com.evrivo.core.itemstorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StorageProvider extends ContentProvider {
    /**
     * Each map links a column to its SQL, and _id is qualified with its table name. With a null
     * projection, as the managers pass, the query selects every value in the map.
     */
    private static Map historyProjectionMap;
    private static Map favoritesProjectionMap;
    private static final UriMatcher URI_MATCHER;

	private ItemDatabaseHelper dbHelper;
	
    @Override
    protected void finalize() throws Throwable {
    	if (dbHelper != null) {
    		dbHelper.close();
    	}

        super.finalize();
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; the database itself is opened by the
        // getReadableDatabase and getWritableDatabase calls below.
        dbHelper = new ItemDatabaseHelper(getContext());
        return true;
    }

	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Only codes 1 and 3 pick a table and a projection map.
        switch (URI_MATCHER.match(uri)) {
        case 1:
            qb.setTables("history_items");
            qb.setProjectionMap(historyProjectionMap);
            break;
        case 3:
            qb.setTables("favorites_items");
    	    qb.setProjectionMap(favoritesProjectionMap);
            break;
        }

		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // A cursor on the table URI also hears notifyChange calls on its row URIs, such as the one
        // insert sends.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    public String getType(Uri uri) {
        return null;
    }

    /**
     * The caller's values are copied before the insert. On success the new row id is appended to
     * the URI and that URI is notified and returned; otherwise the request URI comes back
     * unchanged.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

		SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = -1;
        switch (URI_MATCHER.match(uri)) {
        case 1:
        	rowId = db.insert("history_items", null, values);
            break;
        case 3:
        	rowId = db.insert("favorites_items", null, values);
            break;
        }

        if (rowId > 0) {
            Uri wordUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(wordUri, null);
            return wordUri;
        }

        return uri;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
        case 1:
        	count = db.delete("history_items", where, whereArgs);
            break;
        case 3:
        	count = db.delete("favorites_items", where, whereArgs);
            break;
        case 4:
            // The # pattern limits this segment to digits, and any where clause from the caller is
            // ANDed with the id test.
            String noteId = uri.getLastPathSegment();
            String finalWhere = "_id" + " = " + noteId;
            if (!TextUtils.isEmpty(where)) {
                finalWhere = finalWhere + " AND (" + where + ")";
            }
            count = db.delete("favorites_items", finalWhere, whereArgs);
            break;
        case 5:
            // the raw uri trims the history to its 100 most recent entries
            db.execSQL("DELETE FROM history_items WHERE _id NOT IN " +
                    "(SELECT _id FROM history_items ORDER BY time DESC LIMIT 100);");
          	// execSQL reports no row count, so 0 is returned even when rows were removed.
          	count = 0;
            break;
        }

        // Notifies even when nothing was deleted or the URI did not match.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
        case 2:
            String noteId = uri.getLastPathSegment();
            String finalWhere = "_id" + " = " + noteId;
            if (!TextUtils.isEmpty(where)) {
                finalWhere = finalWhere + " AND (" + where + ")";
            }
            count = db.update("history_items", values, finalWhere, whereArgs);
            break;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // "#" matches only digits, so "history/raw" goes to code 5 even though "history/#" is
        // added first.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.evrivo.reg.oald", "history", 1);
        URI_MATCHER.addURI("com.evrivo.reg.oald", "history/#", 2);
        URI_MATCHER.addURI("com.evrivo.reg.oald", "favorites", 3);
        URI_MATCHER.addURI("com.evrivo.reg.oald", "favorites/#", 4);
        URI_MATCHER.addURI("com.evrivo.reg.oald", "history/raw", 5);

        historyProjectionMap = new HashMap();
        historyProjectionMap.put(StorageColumn.HistoryColumns._ID, "history_items._id as _id");
        historyProjectionMap.put("word", "word");
        historyProjectionMap.put("part", "part");
        historyProjectionMap.put("language", "language");
        historyProjectionMap.put("time", "time");
        
        favoritesProjectionMap = new HashMap();
        favoritesProjectionMap.put(StorageColumn.FavoritesColunmns._ID, "favorites_items._id as _id");
        favoritesProjectionMap.put("word", "word");
        favoritesProjectionMap.put("part", "part");
        favoritesProjectionMap.put("language", "language");
        favoritesProjectionMap.put("time", "time");
    }
}
