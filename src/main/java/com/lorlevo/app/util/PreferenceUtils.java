/*
 * Keeps app settings in one SharedPreferences file, "SettingData", opened in multi-process mode
 * and cached in static fields on first use. Every getter and setter first calls
 * getSharedPreferences so the cache is filled, then works through the shared store and its single
 * shared editor. Plain setters block on commit, the Asyn ones hand the write to apply, and getters
 * without a default fall back to null, false or 0.
 */
package com.lorlevo.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlevo.app.AppContext;

public class PreferenceUtils {

    /**
     * Both fields stay null until the first accessor runs; every setter reuses the one editor, so
     * puts from different callers go through the same Editor.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Rebuilds both fields when either is null, so AppContext.getContext() has to return a Context
     * by the time of the first call.
     */
    private static SharedPreferences getSharedPreferences() {
        if (sharedPreferences != null && editor != null) {
            return sharedPreferences;
        }

        sharedPreferences = AppContext.getContext().getSharedPreferences("SettingData", Context.MODE_MULTI_PROCESS);
        editor = sharedPreferences.edit();
        return sharedPreferences;
    }

    public static String getString(String key, String def) {
        // The returned store is ignored; the call only makes sure the static fields are non-null
        // before they are used.
        getSharedPreferences();
        return sharedPreferences.getString(key, def);
    }

    public static String getString(String key) {
        getSharedPreferences();
        return sharedPreferences.getString(key, null);
    }

    public static void setString(String key, String value) {
        getSharedPreferences();
        // commit writes to disk on the calling thread, and its success flag is dropped here.
        editor.putString(key, value).commit();
    }

    public static void setStringAsyn(String key, String value) {
        getSharedPreferences();
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        editor.putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        getSharedPreferences();
        return sharedPreferences.getBoolean(key, def);
    }

    public static boolean getBoolean(String key) {
        getSharedPreferences();
        return sharedPreferences.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        getSharedPreferences();
        editor.putBoolean(key, value).commit();
    }

    public static void setBooleanAsyn(String key, boolean value) {
        getSharedPreferences();
        editor.putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        getSharedPreferences();
        return sharedPreferences.getInt(key, def);
    }

    public static int getInt(String key) {
        getSharedPreferences();
        return sharedPreferences.getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        getSharedPreferences();
        editor.putInt(key, value).commit();
    }

    public static void setIntAsyn(String key, int value) {
        getSharedPreferences();
        editor.putInt(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        getSharedPreferences();
        editor.putFloat(key, value).commit();
    }

    public static float getFloat(String key, float def) {
        getSharedPreferences();
        return sharedPreferences.getFloat(key, def);
    }

    public static void setLong(String key, long value) {
        getSharedPreferences();
        editor.putLong(key, value).commit();
    }

    public static long getLong(String key, long def) {
        getSharedPreferences();
        return sharedPreferences.getLong(key, def);
    }

    /**
     * Removes every key in this file and commits synchronously.
     */
    public static void clearPreference() {
        getSharedPreferences();
        editor.clear();
        editor.commit();
    }

}
