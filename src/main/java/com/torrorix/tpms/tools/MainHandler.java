package com.torrorix.tpms.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared Handler on the main looper, for posting work to the main thread from anywhere.
 */
public class MainHandler extends Handler {
    /**
     * Volatile lets the double-checked lock in getInstance publish only a fully constructed
     * handler to other threads.
     */
    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }
}
