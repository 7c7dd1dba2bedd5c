/*
 * getInstance must run before any other method, because it loads both files into the static fields
 * the methods use; the most recent context given is the one in effect.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's two stores: values are written to primaryPreferences; fallbackPreferences holds what
 * earlier versions wrote and is read when the primary store lacks a key.
 */
public final class FPPreferences {
    public static SharedPreferences primaryPreferences;
    public static SharedPreferences fallbackPreferences;
    private static final FPPreferences instance = new FPPreferences();

    public static FPPreferences getInstance(Context context) {
        primaryPreferences = context.getSharedPreferences("belnovex_push", Context.MODE_PRIVATE);
        fallbackPreferences = context.getSharedPreferences("belnovex_push_legacy", Context.MODE_PRIVATE);
        return instance;
    }

    public final void put(String value, String key) {
        // commit writes synchronously, so the calling thread waits until the file is saved.
        primaryPreferences.edit().putString(key, value).commit();
    }

    public final void put(int value, String key) {
        primaryPreferences.edit().putInt(key, value).commit();
    }

    public final boolean contains(String key) {
        return primaryPreferences.contains(key) || fallbackPreferences.contains(key);
    }

    public final int getInt(String key) {
        // A key in neither store reads as 0.
        return (primaryPreferences.contains(key) ? primaryPreferences : fallbackPreferences).getInt(key, 0);
    }

    public final String getString(String key) {
        // A key in neither store reads as null.
        return (primaryPreferences.contains(key) ? primaryPreferences : fallbackPreferences).getString(key, null);
    }

    public final void remove(String key) {
        primaryPreferences.edit().remove(key).commit();
        // Both stores are cleared so a removed key cannot come back from the legacy file on the
        // next read.
        fallbackPreferences.edit().remove(key).commit();
    }
}
