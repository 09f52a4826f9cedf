package com.evrivo.core.itemstorage;

import android.net.Uri;

/**
 * Columns and URI of the favorites table.
 */
public final class StorageColumn$FavoritesColunmns implements StorageColumn$ItemTimedColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.evrivo.reg.oald/favorites");
}
