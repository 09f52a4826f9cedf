/*
 * Creates and upgrades the SQLite database that holds history and favorites entries, two tables
 * with the same columns where each word, part and language triple may appear only once.
 */
package com.evrivo.core.itemstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ItemDatabaseHelper extends SQLiteOpenHelper {

    public ItemDatabaseHelper(Context context) {
        super(context, "oald.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
		// ON CONFLICT REPLACE on the unique triple means inserting a word, part and language that
		// already exists deletes the old row and inserts the new one, so re-adding an entry
		// refreshes its time rather than failing.
		db.execSQL("CREATE TABLE history_items ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "word TEXT, "
				+ "part TEXT, "
				+ "language INTEGER, "
				+ "time INTEGER, " + " UNIQUE ("
				+ "word, "
				+ "part, "
				+ "language) ON CONFLICT REPLACE );");

		db.execSQL("CREATE TABLE favorites_items ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "word TEXT, "
				+ "part TEXT, "
				+ "language INTEGER, "
				+ "time INTEGER, " + " UNIQUE ("
				+ "word, "
				+ "part, "
				+ "language) ON CONFLICT REPLACE );");
	}

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Kills the table and existing data
		db.execSQL("DROP TABLE IF EXISTS history_items");
		// Both tables are dropped on any version change, so every stored history and favorites
		// entry is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS favorites_items");

        // Recreates the database with a new version
        onCreate(db);
    }
}
