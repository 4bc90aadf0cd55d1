package com.torrorix.tpms.enums;

/**
 * Event byte sent by a tire sensor in its advertisement (TireInfo.flag). 0 means no event.
 */
public enum BleEventFlag {
    /**
     * Only the leak event has a constant. Codes other than 0 and 1 have none.
     */
    BleEventLeak(1);

    private final int code;

    BleEventFlag(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
