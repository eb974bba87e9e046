/*
 * MainActivity registers one through Operate.init and toasts the flag it receives.
 */
package com.velberen.util;

/**
 * 支付界面返回回调
 */
public interface LoadPayCallBackLinstener {
	void isPayBack(boolean isBack);
}
