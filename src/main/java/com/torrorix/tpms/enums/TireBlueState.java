package com.torrorix.tpms.enums;

/**
 * Binding state of a tire's sensor.
 */
public enum TireBlueState {
    /**
     * No codes are attached, so the three states differ by constant only.
     */
    TireBlueState_UnConnect, TireBlueState_Connected, TireBlueState_Disconnect;
}
