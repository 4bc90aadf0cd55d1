package com.torrorix.tpms.interfaces;

import android.view.View;

/**
 * Callback for a text button click that receives the clicked View.
 */
public interface TextButtonListener {
    void didClickedWithResId(View view);
}
