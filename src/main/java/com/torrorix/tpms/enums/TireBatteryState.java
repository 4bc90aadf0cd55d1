package com.torrorix.tpms.enums;

/**
 * Sensor battery state. The code is part of the stored error component key, so it must not change.
 */
public enum TireBatteryState {
    /**
     * Normal is 0 and Low is 1. Only these two states exist.
     */
    TireBatteryStateNormal(0),
    TireBatteryStateLow(1);

    private final int code;

    TireBatteryState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
