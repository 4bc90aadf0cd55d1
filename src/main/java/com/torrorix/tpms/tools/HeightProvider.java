/*
 * Measures the soft keyboard height with a zero-width, full-height popup that resizes when the
 * keyboard opens. On each global layout of the popup's view, it compares the visible frame's
 * bottom with the largest bottom seen so far and reports the difference to the listener. Call init
 * after construction to show the popup. The listener can be set before or after that.
 */
package com.torrorix.tpms.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Reports the soft keyboard height. A 0-wide, full-height popup resizes with the keyboard; the
 * height is the largest visible height seen minus the current one.
 */
public class HeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View rootView;
    private HeightListener listener;
    private int heightMax;

    public HeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        rootView = new View(activity);
        setContentView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Resize mode together with INPUT_METHOD_NEEDED makes the popup shrink when the keyboard
        // opens, and that shrink is what changes the visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Shows the popup once the activity's window is attached (posted runnables wait for that).
     */
    public HeightProvider init() {
        if (!isShowing()) {
            final View decorView = activity.getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because init can run twice before the
                    // first post runs, and the activity may finish while the post waits.
                    if (!isShowing() && !activity.isFinishing()) {
                        showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            });
        }
        return this;
    }

    public HeightProvider setHeightListener(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // heightMax only grows, so it holds the bottom seen with no keyboard. For example, a
        // bottom of 2000 and then 1200 with the keyboard open gives 800, and back at 2000 gives 0.
        if (rect.bottom > heightMax) {
            heightMax = rect.bottom;
        }
        int keyboardHeight = heightMax - rect.bottom;
        // The height is reported on every layout pass, even when it has not changed.
        if (listener != null) {
            listener.onHeightChanged(keyboardHeight);
        }
    }

    public interface HeightListener {
        void onHeightChanged(int height);
    }
}
