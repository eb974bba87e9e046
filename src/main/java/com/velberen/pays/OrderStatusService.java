/*
 * Started service that passes the "orderid" extra to Operate.payfinish. It never calls stopSelf,
 * and NOT_STICKY keeps the system from restarting it.
 */
package com.velberen.pays;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velberen.util.Operate;

/**
 * 充值卡订单状态查询，结果出来后由Operate停止
 */
public class OrderStatusService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String orderid = intent.getStringExtra("orderid");
		Operate.payfinish(orderid);
		return START_NOT_STICKY;
	}
}
