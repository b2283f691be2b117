/*
 * Static helpers that read and write typed values in one private SharedPreferences file, so every
 * key in the app shares a single namespace. Each put opens an editor, writes one key and calls
 * apply, which updates memory at once and writes to disk asynchronously. Each get returns the
 * caller's default when the key is absent. The private constructor prevents instances.
 */
package quanolia.starlocator.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {

    /**
     * Renaming this file name would make every previously stored value unreachable.
     */
    private static final String PREFS_NAME = "Telescope";

    private UserDefaults() {
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null value writes nothing, so an existing entry under that name survives; removeKey is
        // the way to erase it.
        if (value != null) {
            editor.putString(name, value);
        }
        editor.apply();
    }

    /**
     * Deletes the key, so later reads return the caller's default.
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }


    /**
     * SharedPreferences throws ClassCastException if the key was stored with a different type.
     */
    public static String getString(Context context, String name, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(name, defaultValue);
    }

    public static void putBoolean(Context context, String name, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(name, defaultValue);
    }

    /**
     * Integers such as the saved camera id go through here.
     */
    public static void putInt(Context context, String name, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static int getInt(Context context, String name, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(name, defaultValue);
    }

    /**
     * Longs are stored as their own type, so they must be read back with getLong, not getInt.
     */
    public static void putLong(Context context, String name, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public static long getLong(Context context, String name, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(name, defaultValue);
    }

    /**
     * Floats are stored at single precision, so a double passed in loses precision.
     */
    public static void putFloat(Context context, String name, float value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(name, value);
        editor.apply();
    }

    public static float getFloat(Context context, String name, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(name, defaultValue);
    }
}
