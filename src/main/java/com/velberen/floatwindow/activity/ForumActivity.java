package com.velberen.floatwindow.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velberen.activity.R;
import com.velberen.util.Conet;

/**
 * 论坛
 */
public class ForumActivity extends FatherActivity {

	private WebView mWebView;
	private TextView mTextTile;
	private String mUrl = "http://api.gameplatform.example/forum?gid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_forumactivity);

		mTextTile = (TextView) findViewById(R.id.float_window_title_text_msg);
		mTextTile.setText(R.string.float_window_forum);

		mWebView = (WebView) findViewById(R.id.float_window_webview_forum);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(mUrl + Conet.gid);
	}
}
