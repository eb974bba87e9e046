/*
 * Started service that downloads the file named by the "url" extra into the velberen folder on
 * external storage, through HttpUtil. The Handler built in onStartCommand receives the result:
 * when arg1 is 1 it opens the package installer on the file, and otherwise it shows a
 * network-error toast. Each start stops only its own startId.
 */
package com.velberen.floatwindow.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.velberen.activity.R;
import com.velberen.floatwindow.net.HttpUtil;

import java.io.File;

/**
 * 下载游戏安装包，下载完成后打开安装界面
 */
public class DownloaderService extends Service {

	private static final int HANDLER_DOWNLOAD = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent.getStringExtra("url");
		Toast.makeText(getApplicationContext(), R.string.float_window_downloading, Toast.LENGTH_SHORT).show();
		// The file name is the URL's last path segment. For example, ".../files/game.apk" becomes
		// "<storage>/velberen/game.apk". A URL ending in "/" leaves only the folder path.
		final String fileName = Environment.getExternalStorageDirectory() + "/velberen/"
				+ url.substring(url.lastIndexOf("/") + 1);
		// Built on the thread that runs onStartCommand, so handleMessage runs on that thread's
		// looper.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == HANDLER_DOWNLOAD) {
					if (msg.arg1 == 1) {
						installApk(new File(fileName));
					} else {
						Toast.makeText(getApplicationContext(), R.string.float_window_internet_error, Toast.LENGTH_SHORT).show();
					}
					// stopSelf(startId) stops the service only when no newer start has come in, so
					// parallel downloads are not cut short.
					stopSelf(startId);
				}
			}
		};
		HttpUtil.downLoadData(url, handler, HANDLER_DOWNLOAD, fileName);
		// NOT_STICKY means the system does not restart the service, or redeliver the intent, if
		// the process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * 打开安装界面
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a Service context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
