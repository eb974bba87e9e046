/*
 * MainActivity passes one to Operate.init and opens the login when it gets true.
 */
package com.velberen.util;

/**
 * 初始化结果回调
 */
public interface CallbackListener {
	void init(boolean result);
}
