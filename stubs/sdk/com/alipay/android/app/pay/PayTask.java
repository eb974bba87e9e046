/*
 * Stand-in for Alipay's mobile payment SDK class com.alipay.android.app.pay.PayTask (the real one
 * is a closed library that talks to the Alipay app and Alipay's servers). Billing stand-in: it
 * answers UNPAID (onPayFailed, resultStatus "6001") unless a test has called
 * answerPaidForTest(true); then it only calls onPaySuccess ("9000") and posts nothing, so the
 * order stays as the platform server stand-in holds it. Answers arrive on the main thread.
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayTask {

	private static boolean answerPaid = false;

	private Activity activity;
	private OnPayListener listener;

	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String memo, String result);

		void onPayFailed(Context context, String resultStatus, String memo, String result);
	}

	public PayTask(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Only a test's own call may make the stand-in answer paid. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Unlike the real SDK, no payment runs here; only answerPaidForTest's flag decides the answer.
	 */
	public void pay(final String orderInfo) {
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid)
					listener.onPaySuccess(activity, "9000", "支付成功", orderInfo + "&success=\"true\"");
				else
					listener.onPayFailed(activity, "6001", "用户取消支付", "");
			}
		});
	}
}
