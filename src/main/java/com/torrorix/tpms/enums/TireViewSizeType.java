package com.torrorix.tpms.enums;

/**
 * Size class of a tire view, which picks its font sizes, scale and spacing.
 */
public enum TireViewSizeType {
    /**
     * The names run from smallest to biggest in declaration order.
     */
    TireViewSizeTypeSmall, TireViewSizeTypeMedium, TireViewSizeTypeBig, TireViewSizeTypeBigger;
}
