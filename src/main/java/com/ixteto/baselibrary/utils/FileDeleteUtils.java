package com.ixteto.baselibrary.utils;

import java.io.File;

/**
 * Deleting folders with their contents.
 */
public final class FileDeleteUtils {

    private FileDeleteUtils() {
    }

    /** Deletes the folder (or file) and everything under it; true when nothing is left. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return dir.delete();
    }
}
