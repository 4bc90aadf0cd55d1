package com.torrorix.tpms.interfaces;

/**
 * Single-method callback that receives a String of produced text.
 */
public interface TextOutputListener {
    void didOutputText(String text);
}
