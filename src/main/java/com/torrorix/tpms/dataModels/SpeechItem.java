/*
 * Plain holder for a text, an item id, a tire id that defaults to 0, and a speaking flag.
 */
package com.torrorix.tpms.dataModels;

public class SpeechItem {
    public int tire_id = 0;
    public String text;
    public String itemId;
    public boolean isSpeaking;
}
