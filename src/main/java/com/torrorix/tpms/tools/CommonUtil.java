package com.torrorix.tpms.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtil {
    /**
     * Sends the app to the background by showing the home screen, instead of finishing.
     */
    public static void backToHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The activity is not finished. It stays alive behind the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void toSelfSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Returns versionName from the manifest, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest leaves it out, so callers always get a string.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Turns a decimal comma into a point: "3,0V" gives "3.0V".
     */
    public static String convertDouhaoToPoint(String str) {
        // Every comma is replaced: "1,234,5" gives "1.234.5".
        return str.replace(',', '.');
    }

    /**
     * Rounds half up to one decimal: 2.46 gives 2.5, 3.20688 gives 3.2.
     */
    public static float convertFloatToOne(float value) {
        // Going through the float's decimal string avoids binary error, so 2.45 gives 2.5.
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).floatValue();
    }
}
