package com.torrorix.tpms.tools;

import android.content.Context;

/**
 * Static holder for the application context, the current (resumed activity) context and whether
 * the app runs in the background.
 */
public class ContextVal {
    /**
     * Keeps a strong reference to the last context passed until another setContext replaces it.
     */
    private static Context context;
    /**
     * Separate from context, so it keeps its value when activities change.
     */
    private static Context appContext;
    /**
     * false until setIsRunInBackground is called.
     */
    private static boolean isRunInBackground;

    public static void setContext(Context context) {
        ContextVal.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setAppContext(Context appContext) {
        ContextVal.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setIsRunInBackground(boolean isRunInBackground) {
        ContextVal.isRunInBackground = isRunInBackground;
    }

    public static boolean getIsRunInBackground() {
        return isRunInBackground;
    }
}
