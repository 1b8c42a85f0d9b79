/*
 * Stand-in for the ru.noties "debug" logging library, which no registry serves.
 * Only the members that the app calls; everything goes to android.util.Log.
 */
package ru.noties.debug;

import android.util.Log;

public final class Debug {

    private static final String TAG = "Debug";

    private Debug() {
    }

    public static boolean isDebug() {
        return true;
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void v(Object object) {
        Log.v(TAG, String.valueOf(object));
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
