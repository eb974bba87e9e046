/*
 * Plain holder for the game's payment display details filled by GameInforBiz: discount text,
 * exchange ratio, currency name and tips.
 */
package com.velberen.bean;

/**
 * 游戏信息
 */
public class GameInfor {

	private String discount;// 折扣说明
	/**
	 * Whole-number ratio; GameInforBiz leaves 0 when the key is missing.
	 */
	private int exchange;// 兑换比例
	private String currency;// 游戏币名称
	private String cheapTips;// 温馨提示

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public int getExchange() {
		return exchange;
	}

	public void setExchange(int exchange) {
		this.exchange = exchange;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCheapTips() {
		return cheapTips;
	}

	public void setCheapTips(String cheapTips) {
		this.cheapTips = cheapTips;
	}
}
