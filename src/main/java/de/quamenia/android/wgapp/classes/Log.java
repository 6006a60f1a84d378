/*
 * Static wrapper over android.util.Log, taking the same tags, messages and throwables.
 */
package de.quamenia.android.wgapp.classes;

/**
 * The app's logging, passed on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
