package com.torrorix.tpms.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Size helpers. Density and screen size come from Resources.getSystem(), so no Context is needed.
 */
public class Dimen {
    public static int dpToPixel(float dp) {
        // Rounded to the nearest pixel: 5 dp at density 2.75 is 13.75, which gives 14 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimen(context, "navigation_bar_height");
    }

    public static int screenWidth() {
        // System metrics ignore the app's own configuration changes.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Bounds of the text drawn with the given paint; width() is the text width.
     */
    public static Rect getStringRect(String str, Paint paint) {
        Rect rect = new Rect();
        // Bounds are relative to the baseline, so top is usually negative. Use height() for the
        // height.
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect;
    }

    /**
     * Pixel size of a dimen of the "android" package, or 0 when it does not exist.
     */
    private static int getAndroidDimen(Context context, String name) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name. Real ids are positive.
        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }
        return 0;
    }
}
