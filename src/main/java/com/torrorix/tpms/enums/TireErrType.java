package com.torrorix.tpms.enums;

/**
 * Error types. The codes are stored in the error records and match "error_type" in
 * voices_config.json; ErrTypeNone (0) means all types.
 */
public enum TireErrType {
    /**
     * ErrTypeNone is a filter value, not an error of its own. The real errors are codes 1 to 6.
     */
    ErrTypeNone(0),
    ErrTypeBatLow(1),
    ErrTypeTempHigh(2),
    ErrTypePresureLow(3),
    ErrTypePresureHigh(4),
    ErrTypeLeak(5),
    ErrTypeConnect(6);

    private final int code;

    TireErrType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
