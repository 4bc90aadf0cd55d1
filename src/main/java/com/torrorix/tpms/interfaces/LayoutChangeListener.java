/*
 * Callback with no arguments that signals a layout change happened.
 */
package com.torrorix.tpms.interfaces;

public interface LayoutChangeListener {
    void didLayoutChange();
}
