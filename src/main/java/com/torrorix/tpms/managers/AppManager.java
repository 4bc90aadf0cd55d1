package com.torrorix.tpms.managers;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of live activities; JAApplication adds each one on create and removes it on
 * destroy.
 */
public class AppManager {

    /**
     * volatile, so the double-checked lock below never hands another thread a half-built instance.
     */
    private static volatile AppManager singleton;

    /**
     * Stack is a synchronized Vector, so adds and removes from different threads do not
     * interleave.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        if (AppManager.singleton == null) {
            synchronized (AppManager.class) {
                if (AppManager.singleton == null) {
                    AppManager.singleton = new AppManager();
                }
            }
        }

        return AppManager.singleton;
    }

    private AppManager() {
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first matching reference. Nothing happens when the activity is not on the
        // stack.
        activityStack.remove(activity);
    }
}
