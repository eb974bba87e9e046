/*
 * A delayed step that, when run by MsgManager's handler, first drops itself from the pending map,
 * then calls Operate.payfinishagain with its order id, key, key index and attempt number.
 */
package com.velberen.bean;

import com.velberen.util.Operate;

/**
 * 订单状态的延时查询
 */
public class MsgTask implements Runnable {

	private long delay;
	private MsgKey msgKey;
	private String key;
	private String orderid;
	private int number;// 第几次查询

	public MsgTask(long delay, MsgKey msgKey, String key, String orderid,
			int number) {
		this.delay = delay;
		this.msgKey = msgKey;
		this.key = key;
		this.orderid = orderid;
		this.number = number;
	}

	public long getDelay() {
		return delay;
	}

	@Override
	public void run() {
		MsgManager.taskDone(msgKey, this);
		Operate.payfinishagain(orderid, key, msgKey.getIndex(), number);
	}
}
