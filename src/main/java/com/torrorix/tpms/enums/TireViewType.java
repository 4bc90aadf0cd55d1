package com.torrorix.tpms.enums;

/**
 * Kind of children a tire layout builds: live data views or BLE binding views.
 */
public enum TireViewType {
    /**
     * TiresLayout2_2 builds TireView children for Data and BleTireView children for every other
     * type.
     */
    TireViewTypeData, TireViewTypeBle;
}
