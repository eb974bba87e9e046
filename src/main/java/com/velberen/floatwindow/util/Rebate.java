/*
 * One recharge rebate bracket with inclusive bounds: with min 50 and max 100, both 50 and 100
 * return rebate, and 101 returns -1.
 */
package com.velberen.floatwindow.util;

/**
 * 充值返利区间
 */
public class Rebate {

	public int min;
	public int max;
	public int rebate;// 折扣百分比，如80

	/**
	 * 金额在区间内返回折扣，否则返回-1
	 */
	public int getRebate(int money) {
		if (money >= min && money <= max) {
			return rebate;
		}
		return -1;
	}
}
