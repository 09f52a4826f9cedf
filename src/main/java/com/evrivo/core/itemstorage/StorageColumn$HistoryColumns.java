package com.evrivo.core.itemstorage;

import android.net.Uri;

/**
 * Columns and URIs of the history table; deleting the raw URI trims history.
 */
public final class StorageColumn$HistoryColumns implements StorageColumn$ItemTimedColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.evrivo.reg.oald/history");
    public static final Uri RAW_CONTENT_URI = Uri.parse("content://com.evrivo.reg.oald/history/raw");
}
