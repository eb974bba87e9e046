/*
 * Stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService, a closed library that
 * reports page visits to Baidu). Plain stand-in: it records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	/**
	 * Reports no visit, unlike Baidu's.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
