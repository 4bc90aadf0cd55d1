/*
 * Single-method callback that reports a menu button click with an int.
 */
package com.torrorix.tpms.interfaces;

public interface MenuButtonListener {
    void menuClickedWithResId(int resId);
}
