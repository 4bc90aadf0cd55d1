package com.torrorix.tpms.interfaces;

import android.view.View;

/**
 * Callback that receives the selected segment's index together with a View.
 */
public interface SegmentBarListener {
    void didSelectedAtIndex(View view, int index);
}
