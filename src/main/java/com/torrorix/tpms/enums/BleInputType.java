package com.torrorix.tpms.enums;

/**
 * How a sensor id is entered: typed by hand, picked from a BLE scan, or on the tire-swap screen.
 */
public enum BleInputType {
    /**
     * These constants carry no code, so renaming or reordering them changes name() and ordinal().
     */
    BleInputTypeHand, BleInputTypeAuto, BleInputTypeExChange;
}
