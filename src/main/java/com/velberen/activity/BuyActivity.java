/*
 * Shows a payment page in a WebView and, when the screen is destroyed, hands the order it was
 * given to Operate.payfinish. The page URL and the order id both arrive as intent extras. Links
 * followed inside the page load in the same WebView rather than leaving the app.
 */
package com.velberen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velberen.util.Operate;

/**
 * 支付页面（银行卡支付等），关闭时查询订单状态
 */
public class BuyActivity extends Activity {

	private WebView webView;
	private String orderid;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velberen_g_buy);
		String url = getIntent().getStringExtra("url");
		// May be absent or empty; onDestroy then skips the payfinish call.
		orderid = getIntent().getStringExtra("orderid");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开支付页面后查询订单状态
		if (orderid != null && !orderid.equals("")) {
			Operate.payfinish(orderid);
		}
	}
}
