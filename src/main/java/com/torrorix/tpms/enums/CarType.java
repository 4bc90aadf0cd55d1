package com.torrorix.tpms.enums;

/**
 * Car types. The code is stored in the databases and matches "type" in the car_items and
 * tires_config assets and the setting_default_&lt;code&gt;.json file name.
 */
public enum CarType {
    /**
     * Codes start at 1. Existing codes must keep their values, and a new type needs a new code.
     */
    CarType_4_car(1),
    CarType_2_motor(2),
    CarType_3_tricycle(3),
    CarType_3_trike(4),
    CarType_6_van(5),
    CarType_6_truck(6),
    CarType_10_truck(7);

    private final int code;

    CarType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
