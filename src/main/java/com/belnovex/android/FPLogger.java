/*
 * Writes debug log lines under one fixed tag, prefixing each message with the caller's tag.
 */
package com.belnovex.android;

import android.util.Log;

public final class FPLogger {
    public static void d(String tag, String message) {
        Log.d("BelnoVex", tag + " : " + message);
    }
}
