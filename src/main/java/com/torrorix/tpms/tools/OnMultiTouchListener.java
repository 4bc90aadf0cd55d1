package com.torrorix.tpms.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * Counts rapid taps: a click within 300 ms of the previous one adds to the count, otherwise the
 * count restarts at 1, and every click reports the running count to multiTouchListener.
 */
public class OnMultiTouchListener implements View.OnClickListener {
    private static final long CLICK_INTERVAL_TIME = 300;
    /**
     * Static, so the previous-click time is shared by every instance, while clickCount belongs to
     * each instance.
     */
    private static long lastClickTime;
    private int clickCount = 0;

    @Override
    public void onClick(View v) {
        long uptimeMillis = SystemClock.uptimeMillis();
        if ((uptimeMillis - lastClickTime) < CLICK_INTERVAL_TIME) {
            clickCount++;
        } else {
            clickCount = 1;
        }
        lastClickTime = uptimeMillis;
        if (multiTouchListener != null) {
            multiTouchListener.onTouchCount(clickCount);
        }
    }

    public MultiTouchListener multiTouchListener;

    public interface MultiTouchListener {
        void onTouchCount(int counts);
    }
}
