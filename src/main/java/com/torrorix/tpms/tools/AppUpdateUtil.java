package com.torrorix.tpms.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUpdateUtil {
    /**
     * Opens this app's page in Google Play, or in the browser when no store app is installed.
     */
    public static void gotoGoolePlayUpdateCheck() {
        // Needs ContextVal's current context to have been set.
        Context context = ContextVal.getContext();
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets the intent start even when the stored context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with the web URL. A second ActivityNotFoundException is
            // not caught here.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
