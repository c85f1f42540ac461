package com.motorola.bodyguard.util;

/**
 * The app's logging calls, handed on to android.util.Log. Verbose and debug lines are kept off
 * user builds; a null message is logged as "null".
 */
public final class Log {
    private static final boolean DBG = !"user".equals(android.os.Build.TYPE);

    private Log() {
    }

    public static void v(String tag, String msg) {
        if (DBG) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DBG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
