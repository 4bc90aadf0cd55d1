package com.torrorix.tpms.enums;

/**
 * Tire temperature state. The code is part of the stored error component key, so it must not
 * change.
 */
public enum TireTempState {
    /**
     * Only high temperature is an error state. There is no low-temperature constant.
     */
    TireTempStateNormal(0),
    TireTempStateHigh(1);

    private final int code;

    TireTempState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
