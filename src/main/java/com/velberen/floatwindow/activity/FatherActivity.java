/*
 * Base screen for the float-window pages. onCreate drops the system title. onContentChanged, which
 * the framework calls after each setContentView, wires the title bar's back button to relaunch the
 * game activity whose package and class are held in Conet. Subclasses call showPage after
 * setContentView to set the title text and load a URL into their WebView.
 */
package com.velberen.floatwindow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velberen.activity.R;
import com.velberen.util.Conet;

/**
 * 悬浮窗各界面的父类：无系统标题，标题栏的“返回游戏”回到游戏界面
 */
public class FatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is set, so it stays here ahead of the
		// subclasses' setContentView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// 子类setContentView后设置返回游戏按钮
		View backGame = findViewById(R.id.float_window_title_btn_backgame);
		backGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(Conet.packageName, Conet.mainActivity);
				// With CLEAR_TOP, a game activity already in the task is brought forward and the
				// activities above it are cleared, instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 标题栏文字和网页：页面内的链接仍在本页打开
	 */
	protected void showPage(int titleId, int webViewId, String url) {
		((TextView) findViewById(R.id.float_window_title_text_msg)).setText(titleId);
		WebView webView = (WebView) findViewById(webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that the URL was handled here.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
