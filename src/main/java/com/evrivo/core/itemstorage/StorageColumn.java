/*
 * Names the content URIs of the history and favorites tables served by StorageProvider; the column
 * interfaces add nothing beyond the _ID of BaseColumns. RAW_CONTENT_URI only has an effect on
 * delete, where it trims the history.
 */
package com.evrivo.core.itemstorage;

import android.net.Uri;
import android.provider.BaseColumns;

public class StorageColumn {

    public interface ItemColumns extends BaseColumns {
    }

    public interface ItemTimedColumns extends ItemColumns {
    }

    public static final class HistoryColumns implements ItemTimedColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.evrivo.reg.oald/history");
        public static final Uri RAW_CONTENT_URI = Uri.parse("content://com.evrivo.reg.oald/history/raw");
    }

    public static final class FavoritesColunmns implements ItemTimedColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.evrivo.reg.oald/favorites");
    }
}
