/*
 * Gift screen: it reuses the "more" layout and passes the game id and user id from Conet as query
 * parameters.
 */
package com.velberen.floatwindow.activity;

import android.os.Bundle;

import com.velberen.activity.R;
import com.velberen.util.Conet;

/**
 * 礼包
 */
public class GiftActivity extends FatherActivity {

	private String mUrl = "http://api.gameplatform.example/gift";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_moreactivity);
		// For example, gid "7" and uid "10001" give ".../gift?gid=7&uid=10001".
		showPage(R.string.float_window_gift, R.id.float_window_webview_more, mUrl + "?gid=" + Conet.gid + "&uid=" + Conet.uid);
	}
}
