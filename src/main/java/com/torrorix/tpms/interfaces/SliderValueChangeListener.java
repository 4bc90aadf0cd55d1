package com.torrorix.tpms.interfaces;

/**
 * Callback that receives a float progress value and a boolean sync flag.
 */
public interface SliderValueChangeListener {
    void updateProgress(float progress, boolean sync);
}
