/*
 * Measures and empties the app's internal and external cache folders. Both walks of the tree
 * accept a null external folder, which is what the platform returns when external storage is
 * unavailable.
 */
package com.welvitra.common;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's cache folders, internal and external (Picasso and Volley keep theirs there).
 */
public class ProcessCache {

    public static void clearAllCache(Context context) {
        // Deletes each child rather than the folders themselves, so both cache roots remain.
        clearDir(context.getCacheDir());
        clearDir(context.getExternalCacheDir());
    }

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    private static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                Utility.deleteSDFile(child);
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles gives null for a plain file, which is then counted by its length.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    // 0K, 12.5KB, 1.52MB
    private static String getFormatSize(long size) {
        // Dividing by 1024.0 keeps the fraction: 12800 bytes gives 12.5KB, 1594884 gives 1.52MB,
        // and anything under 1024 bytes shows as 0K.
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0K";
        }
        // "0.##" prints at most two decimals and drops trailing zeros, so 2048 bytes shows as 2KB.
        DecimalFormat format = new DecimalFormat("0.##");
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format.format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format.format(megaByte) + "MB";
        }
        return format.format(gigaByte) + "GB";
    }
}
