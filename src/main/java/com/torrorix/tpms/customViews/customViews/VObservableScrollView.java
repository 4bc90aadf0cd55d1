/*
 * A vertical scroll view that reports each scroll offset change to one registered listener and
 * never intercepts touches on the way to its children.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VObservableScrollView extends ScrollView {

    private float xDistance, yDistance, xLast, yLast;
    /**
     * Only one listener is held; setting another replaces it, and null stops the reports.
     */
    private OnScollChangedListener onScollChangedListener=null;

    public VObservableScrollView(Context context) {
        super(context);
    }

    public VObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScollChangedListener(OnScollChangedListener onScollChangedListener){
        this.onScollChangedListener=onScollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass has handled the change, passing the new and previous left and
        // top offsets in pixels.
        if(null!=onScollChangedListener) onScollChangedListener.onScrollChanged(this,l,t,oldl,oldt);
    }

    public interface OnScollChangedListener{
        void onScrollChanged(VObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means a child that takes a touch keeps the whole gesture, so a drag
        // starting on such a child does not scroll this view.
        return false;
    }
}
