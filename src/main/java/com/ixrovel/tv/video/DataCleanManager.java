package com.ixrovel.tv.video;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Size and clean-up of the app's cache folder.
 */
public class DataCleanManager {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Size of the folder as text, e.g. 1536 bytes give "1.5KB". */
    public static String getCacheSize(File file) throws Exception {
        double size = getFolderSize(file);
        int unit = 0;
        // Divides by 1024 until the size is under 1024 or has reached TB, the last unit; e.g. 1536
        // bytes give 1.5 and unit 1.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as decimal mark, and "0.##" drops trailing zeros, so 1024 bytes
        // give "1KB" and 0 gives "0B".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(size) + UNITS[unit];
    }

    /** Bytes of all files in the folder and its sub-folders. */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles gives null when file is not a readable folder; the loop then throws a
        // NullPointerException, which getCacheSize passes on.
        for (File child : file.listFiles()) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /** Deletes everything in the app's cache folder, keeping the folder. */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder is deleted only when empty, so its contents go first; for a plain file
            // listFiles gives null and the call returns at once.
            deleteContents(child);
            child.delete();
        }
    }
}
