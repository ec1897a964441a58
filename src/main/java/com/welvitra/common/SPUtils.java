/*
 * Reads and writes one private SharedPreferences file, picking the typed put from the value's
 * runtime class.
 */
package com.welvitra.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String FILE_NAME = "welvitra_sp";

    /**
     * Stores the value by its type: String, Integer, Boolean, Float or Long.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Everything else, null included, is stored as text, so null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives ""; a key stored with another type makes getString throw
        // ClassCastException.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
