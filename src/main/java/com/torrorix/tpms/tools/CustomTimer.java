package com.torrorix.tpms.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread timer: calls callBack once after the interval, or every interval when repeat is
 * set. It can be started again after stopTimer and from inside its own callback.
 */
public class CustomTimer {
    /**
     * Main looper, so callbacks run on the UI thread whichever thread built the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final boolean repeat;
    private boolean running;

    public CustomTimerCallBack callBack;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the callback, so a stopTimer inside it cancels it.
            if (repeat) {
                handler.postDelayed(this, interval);
            } else {
                // A one-shot timer marks itself stopped before the callback, so startTimer(false)
                // inside the callback schedules a new run.
                running = false;
            }
            if (callBack != null) {
                callBack.timerCallback(CustomTimer.this);
            }
        }
    };

    /**
     * interval is in milliseconds, as postDelayed takes it.
     */
    public CustomTimer(long interval, boolean repeat) {
        this.interval = interval;
        this.repeat = repeat;
    }

    /**
     * Starts counting from now; the first call comes after one interval. With restart a running
     * countdown begins again, otherwise a running timer is left as it is.
     */
    public void startTimer(boolean restart) {
        if (running && !restart) {
            return;
        }
        // Removing first leaves at most one pending tick, so a restart never doubles the rate.
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public interface CustomTimerCallBack {
        void timerCallback(CustomTimer timer);
    }
}
