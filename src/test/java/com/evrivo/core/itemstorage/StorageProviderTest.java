/*
 * Tests the content provider through a ContentResolver, after Robolectric registers it under its
 * authority before each test. Each test inserts rows with add and reads the word column back with
 * words. One test checks history order and how re-added and updated history rows behave. Another
 * deletes favorites one at a time and then all at once. A third checks that a delete through the
 * raw history URI trims the table to the hundred newest rows.
 */
package com.evrivo.core.itemstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(StorageProvider.class, "com.evrivo.reg.oald");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Fills a row whose part and language are fixed and whose word and time vary. It returns the
     * new row's URI, whose last segment is the row id.
     */
    private Uri add(Uri table, String word, long time) {
        ContentValues cv = new ContentValues();
        cv.put("word", word);
        cv.put("part", "noun");
        cv.put("language", 1);
        cv.put("time", time);
        return resolver.insert(table, cv);
    }

    /**
     * Projection, selection and arguments are null, so every row is read. A null order leaves the
     * sort to the provider, and try-with-resources closes the cursor.
     */
    private List<String> words(Uri table, String order) {
        List<String> words = new ArrayList<>();
        try (Cursor c = resolver.query(table, null, null, null, order)) {
            while (c.moveToNext()) {
                words.add(c.getString(c.getColumnIndexOrThrow("word")));
            }
        }
        return words;
    }

    @Test
    public void historyIsListedNewestFirstAndReAddingAWordReplacesIt() {
        Uri history = StorageColumn.HistoryColumns.CONTENT_URI;
        // Three inserts leave two rows: "cat" at time 3 replaces "cat" at time 1, so newest first
        // gives cat, dog.
        add(history, "cat", 1);
        add(history, "dog", 2);
        add(history, "cat", 3);
        assertEquals(List.of("cat", "dog"), words(history, "time DESC"));

        // "bird" at time 4 would sort first, but setting its time to 0 through its item URI moves
        // it last; update reports the one row changed.
        long id = ContentUris.parseId(add(history, "bird", 4));
        ContentValues cv = new ContentValues();
        cv.put("time", 0);
        assertEquals(1, resolver.update(ContentUris.withAppendedId(history, id), cv, null, null));
        assertEquals(List.of("cat", "dog", "bird"), words(history, "time DESC"));
    }

    @Test
    public void favoritesDeleteOneByIdAndAll() {
        Uri favorites = StorageColumn.FavoritesColunmns.CONTENT_URI;
        add(favorites, "cat", 1);
        Uri dog = add(favorites, "dog", 2);
        // The item URI carries a positive id, which the delete by id below uses.
        assertTrue(ContentUris.parseId(dog) > 0);

        assertEquals(1, resolver.delete(dog, null, null));
        assertEquals(List.of("cat"), words(favorites, null));
        // Only "cat" is left, so deleting the whole table reports one row.
        assertEquals(1, resolver.delete(favorites, null, null));
        assertEquals(List.of(), words(favorites, null));
    }

    @Test
    public void rawHistoryDeleteKeepsTheHundredNewest() {
        Uri history = StorageColumn.HistoryColumns.CONTENT_URI;
        // Rows w0 to w104 get times 0 to 104. Keeping the hundred newest drops w0 to w4, so w104
        // comes first and w5 last.
        for (int i = 0; i < 105; i++) {
            add(history, "w" + i, i);
        }
        resolver.delete(StorageColumn.HistoryColumns.RAW_CONTENT_URI, null, null);
        List<String> left = words(history, "time DESC");
        assertEquals(100, left.size());
        assertEquals("w104", left.get(0));
        assertEquals("w5", left.get(99));
    }
}
