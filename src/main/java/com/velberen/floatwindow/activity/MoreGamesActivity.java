/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled and hands this activity to page
 * scripts as the object download. When a script calls downLoadApk, the URL is passed to
 * DownloaderService as an extra, so the download runs outside the page. Links to bundled asset
 * pages load in the same WebView, and any other URL is handed to an external ACTION_VIEW handler.
 * The back key steps through page history before leaving, and onDestroy stops and destroys the
 * WebView.
 */
package com.velberen.floatwindow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velberen.activity.R;
import com.velberen.floatwindow.service.DownloaderService;

public class MoreGamesActivity extends FatherActivity {

	private WebView mWebView;
	private TextView mTextTitle;
	private WebSettings mSettings;
	/**
	 * Starting page, taken from the app's own assets and loaded once at the end of onCreate's
	 * WebView setup.
	 */
	private String mUrl = "file:///android_asset/float_window_more/local.html";
	
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_moregamesactivity); 
		
		/*初始化视图*/
		mTextTitle = (TextView) findViewById(R.id.float_window_title_text_msg);
		mTextTitle.setText(R.string.float_window_more_games);
		
		mWebView = (WebView) findViewById(R.id.float_window_webview_moregames);
		mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		mSettings.setSupportZoom(true);//支持缩放
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);//弹窗
		mSettings.setDomStorageEnabled(true); //h5缓存
		mSettings.setAllowFileAccess(true);
		mSettings.setPluginsEnabled(true);
		mSettings.setUseWideViewPort(true);
	    mSettings.setBuiltInZoomControls(true);
		mSettings.setLoadWithOverviewMode(true);
		
		mWebView.requestFocus();
		// Page scripts reach the @JavascriptInterface methods of this activity as download, e.g.
		// download.downLoadApk(url).
		mWebView.addJavascriptInterface(this, "download");
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本地页面在本视图加载；外部网页交给浏览器，不让其调用download
				if (url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true; 	//返回true即表示已经自己处理(加载),即不再处理  
			}
		});
		mWebView.loadUrl(mUrl);
		
		initHandler();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the page has history, back goes to the previous page; only with no history does the
		// default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String temp = (String) msg.obj;
					int state = msg.arg1;
				}
			}
		};
	}
	
	/**
	 * Runs on a WebView thread rather than the UI thread; it only starts the service with the URL
	 * under the key "url" and returns an empty string to the script.
	 */
	@JavascriptInterface
	public String downLoadApk(String url){
		Intent intent = new Intent(getApplicationContext(), DownloaderService.class);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		return "";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; loading is stopped before destroy, and the fields are
		// cleared so the activity no longer holds the destroyed WebView.
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView = null;
		mSettings = null;
		mHandler = null;
	}
}
