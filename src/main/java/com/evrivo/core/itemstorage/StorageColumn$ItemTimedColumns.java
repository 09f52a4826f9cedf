package com.evrivo.core.itemstorage;

/**
 * Column set for rows that also carry a time.
 */
public interface StorageColumn$ItemTimedColumns extends StorageColumn$ItemColumns {
}
