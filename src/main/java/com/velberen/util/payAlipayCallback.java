/*
 * Callback reporting a boolean payment result through its single method.
 */
package com.velberen.util;

public interface payAlipayCallback {
	abstract void payAlipayback(boolean data);
}
