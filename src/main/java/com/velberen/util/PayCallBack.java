/*
 * Callback receiving the final success or failure of a payMoney order.
 */
package com.velberen.util;

public interface PayCallBack {
	abstract void paySuccess(String ord_id, int count);

	abstract void payFail(String message);
}
