package com.motorola.bodyguard.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background thread of the app: work posted to it runs in order, off the main thread.
 * Started on first use and never quit.
 */
public final class BackgroundLooper {
    private static HandlerThread sThread;

    private BackgroundLooper() {
    }

    public static synchronized Looper getInstance() {
        if (sThread == null) {
            sThread = new HandlerThread("BackgroundLooper");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
