/*
 * Single-method callback that reports a navigation bar menu click with an int.
 */
package com.torrorix.tpms.interfaces;

public interface CarNaviBarListener {
    void naviBarMenuClickedWithResId(int resId);
}
