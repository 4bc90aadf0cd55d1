/*
 * FrameLayout that, after a layout pass in which its bounds changed, calls didLayoutChange on an
 * optional listener. TireLayoutBase sets itself as that listener each time it fetches the
 * container, and clears it before removing the tire views.
 */
package com.torrorix.tpms.tireLayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torrorix.tpms.interfaces.LayoutChangeListener;

public class TireContainerLayout extends FrameLayout {

    public LayoutChangeListener listener;

    public TireContainerLayout(Context context) {
        super(context);
    }

    public TireContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TireContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && listener != null) {
            listener.didLayoutChange();
        }
    }
}
