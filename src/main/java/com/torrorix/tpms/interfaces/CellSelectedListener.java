/*
 * Callback for a picked list position; MeFragment opens screens by that index.
 */
package com.torrorix.tpms.interfaces;

public interface CellSelectedListener {
    void didSelectedAtIndex(int index);
}
