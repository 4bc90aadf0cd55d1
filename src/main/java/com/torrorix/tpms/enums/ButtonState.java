/*
 * Declares four constants, STATE_NONE through STATE_DISABLE, with no fields or behaviour.
 */
package com.torrorix.tpms.enums;

public enum ButtonState {
	STATE_NONE, STATE_NORMAL, STATE_HIGHT_LIGHT, STATE_DISABLE;
}
