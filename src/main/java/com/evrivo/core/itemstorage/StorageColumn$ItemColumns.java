package com.evrivo.core.itemstorage;

import android.provider.BaseColumns;

/**
 * Base column set carrying the standard _id.
 */
public interface StorageColumn$ItemColumns extends BaseColumns {
}
