package com.torrorix.tpms.customViews.layouts;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout manager whose scrolling can be switched off, for example while a slider in
 * a row is being dragged.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scrolling stays enabled until setScrollEnabled(false) is called.
     */
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false blocks vertical scrolling of the list. When enabled, the normal
        // orientation check still applies.
        return isScrollEnabled && super.canScrollVertically();
    }
}
