/*
 * Forum screen: it loads the forum page for the current game into the shared title and WebView
 * layout, adding Conet.gid to the query.
 */
package com.velberen.floatwindow.activity;

import android.os.Bundle;

import com.velberen.activity.R;
import com.velberen.util.Conet;

/**
 * 论坛
 */
public class ForumActivity extends FatherActivity {

	private String mUrl = "http://api.gameplatform.example/forum?gid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_forumactivity);
		// Java concatenation turns a null Conet.gid into the text "null" at the end of the URL.
		showPage(R.string.float_window_forum, R.id.float_window_webview_forum, mUrl + Conet.gid);
	}
}
