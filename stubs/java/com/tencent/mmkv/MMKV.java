// Stand-in for MMKV (its native library cannot load on the JVM): values kept in the app's SharedPreferences "mmkv".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;

public class MMKV {
    private static Context appContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return new File(appContext.getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv", Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        return commit(prefs.edit().putString(key, value));
    }

    public boolean encode(String key, boolean value) {
        return commit(prefs.edit().putBoolean(key, value));
    }

    public boolean encode(String key, int value) {
        return commit(prefs.edit().putInt(key, value));
    }

    public boolean encode(String key, long value) {
        return commit(prefs.edit().putLong(key, value));
    }

    public boolean encode(String key, double value) {
        return commit(prefs.edit().putLong(key, Double.doubleToRawLongBits(value)));
    }

    /**
     * Writes one at a time, each to disk on the caller's thread, as MMKV writes: SharedPreferences hands a commit made
     * while another is in flight to its queued-work thread and waits, and Robolectric drops that queue between tests.
     */
    private static synchronized boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long decodeLong(String key) {
        return prefs.getLong(key, 0);
    }

    public double decodeDouble(String key) {
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return decodeBool(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public MMKV putBoolean(String key, boolean value) {
        encode(key, value);
        return this;
    }

    public MMKV putInt(String key, int value) {
        encode(key, value);
        return this;
    }
}
