/*
 * Stand-in for Alipay's mobile payment SDK class com.alipay.android.app.pay.PayTask (the real one
 * is a closed library that talks to the Alipay app and Alipay's servers). Billing stand-in: it
 * answers UNPAID (onPayFailed, resultStatus "6001") unless a test has called
 * answerPaidForTest(true). When it answers paid it first notifies the merchant server the way
 * Alipay's server does (POST out_trade_no and trade_status=TRADE_SUCCESS to the order's
 * notify_url), then calls onPaySuccess ("9000"). Answers arrive on the main thread.
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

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

	public void pay(final String orderInfo) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (!answerPaid) {
			main.post(new Runnable() {
				public void run() {
					listener.onPayFailed(activity, "6001", "用户取消支付", "");
				}
			});
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				notifyMerchant(value(orderInfo, "notify_url"), value(orderInfo, "out_trade_no"));
				main.post(new Runnable() {
					public void run() {
						listener.onPaySuccess(activity, "9000", "支付成功", orderInfo + "&success=\"true\"");
					}
				});
			}
		}).start();
	}

	/** The value of key="value" in the order string, or "" when it is missing. */
	private static String value(String orderInfo, String key) {
		String mark = key + "=\"";
		int start = orderInfo.startsWith(mark) ? 0 : orderInfo.indexOf("&" + mark);
		if (start < 0) {
			return "";
		}
		start = orderInfo.indexOf(mark, start) + mark.length();
		int end = orderInfo.indexOf("\"", start);
		return end < 0 ? "" : orderInfo.substring(start, end);
	}

	private static void notifyMerchant(String notifyUrl, String outTradeNo) {
		PostMethod post = new PostMethod(notifyUrl);
		post.getParams().setContentCharset("UTF-8");
		post.setRequestBody(new NameValuePair[] {
				new NameValuePair("out_trade_no", outTradeNo),
				new NameValuePair("trade_status", "TRADE_SUCCESS") });
		try {
			new HttpClient().executeMethod(post);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			post.releaseConnection();
		}
	}
}
