package com.evrivo.core;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The storages bases can be kept on: removable SD cards, and the built-in card (primary external
 * storage when it cannot be removed).
 */
public final class StorageOptions {

    public static ArrayList<String> removableStorages = new ArrayList<String>();
    public static ArrayList<String> internalStorages = new ArrayList<String>();
    public static int storageCount;

    private StorageOptions() {
    }

    /**
     * Reads the primary external storage, the SECONDARY_STORAGE list and the vold mounts of
     * /proc/mounts; only existing folders count, each once.
     */
    public static void discoverStorages() {
        // Both lists are cleared first, so a repeated call rebuilds them rather than appending;
        // storageCount is only set at the end.
        removableStorages.clear();
        internalStorages.clear();

        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory()) {
            // The primary storage goes into exactly one list. addRemovable checks both lists, so
            // the same path found again later is skipped.
            if (Environment.isExternalStorageRemovable()) {
                removableStorages.add(primary.getPath());
            } else {
                internalStorages.add(primary.getPath());
            }
        }

        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            // Entries are separated by colons; empty entries are dropped by the length check in
            // addRemovable.
            for (String path : secondary.split(":")) {
                addRemovable(path);
            }
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("/dev/block/vold/")) {
                        // The second space-separated field of a mount line is the mount point.
                        addRemovable(line.split(" ")[1]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // no mount table: only the storages found above
        }

        storageCount = removableStorages.size() + internalStorages.size();
    }

    private static void addRemovable(String path) {
        // Duplicates are matched by exact string, so one folder reached through two spellings
        // counts twice.
        if (path.length() > 0 && new File(path).isDirectory()
                && !removableStorages.contains(path) && !internalStorages.contains(path)) {
            removableStorages.add(path);
        }
    }
}
