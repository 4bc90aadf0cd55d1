package com.torrorix.tpms.enums;

/**
 * Tire pressure state. The code is part of the stored error component key, so it must not change.
 */
public enum TirePresureState {
    /**
     * Each state has its own code, so one value is never both low and high.
     */
    TirePresureStateNormal(0),
    TirePresureStateLow(1),
    TirePresureStateHigh(2);

    private final int code;

    TirePresureState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
