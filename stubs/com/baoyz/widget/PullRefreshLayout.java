/*
 * Stand-in for the PullRefreshLayout of the com.baoyz.widget library, written for this app from
 * its only caller, MySwipeRefreshLayout, which no screen uses: it needs the two constructors and
 * the layout and touch dispatch of a layout that holds its list.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This stub adds no pull gesture or refresh indicator, unlike the library's layout.
 */
public class PullRefreshLayout extends FrameLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
