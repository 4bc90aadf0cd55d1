/*
 * Event object that carries a name, an optional numeric id and an optional payload; the two name
 * constants identify scan and BLE events.
 */
package com.torrorix.tpms.dataModels;

public class MessageEvent {
    public static final String kScanEventName = "kScanEventName";
    public static final String kBleEventName = "kBleEventName";

    public int eventId;
    public String eventName;
    public Object data;

    /**
     * With this constructor, eventId stays 0 and data stays null.
     */
    public MessageEvent(String eventName){
        this.eventName = eventName;
    }

    public MessageEvent(int eventId, String eventName){
        this.eventId = eventId;
        this.eventName = eventName;
    }

    public MessageEvent(int eventId, String eventName, Object data){
        this.eventId = eventId;
        this.eventName = eventName;
        this.data = data;
    }
}
