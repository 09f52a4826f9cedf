package com.evrivo.core.itemstorage;

/**
 * Holder for the column classes of the item store.
 */
public class StorageColumn {
}
