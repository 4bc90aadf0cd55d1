/*
 * Switch that keeps one track colour for checked and one for unchecked, and rebuilds the track
 * tint whenever either is set. Until a setter runs, the track keeps its default tint. After only
 * one setter, the other colour is still 0.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Switch whose track takes one colour when checked and another when unchecked.
 */
public class SwitchButton extends SwitchCompat {

    private int backgroundColorChecked;
    private int backgroundColorUnchecked;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundColorChecked(int color) {
        backgroundColorChecked = color;
        updateTrackTint();
    }

    public void setBackgroundColorUnchecked(int color) {
        backgroundColorUnchecked = color;
        updateTrackTint();
    }

    /**
     * The states are matched in order and the empty set matches any state, so the checked entry
     * must come first and the unchecked colour acts as the fallback.
     */
    private void updateTrackTint() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{backgroundColorChecked, backgroundColorUnchecked};
        setTrackTintList(new ColorStateList(states, colors));
    }
}
