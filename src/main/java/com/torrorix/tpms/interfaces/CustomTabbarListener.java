/*
 * Same signature as CellSelectedListener, so one method can implement both interfaces.
 */
package com.torrorix.tpms.interfaces;

public interface CustomTabbarListener {
    void didSelectedAtIndex(int index);
}
