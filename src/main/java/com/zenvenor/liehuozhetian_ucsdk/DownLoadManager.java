/*
 * Downloads the file at path to update.apk at the root of external storage, overwriting any
 * existing file. It sets the progress dialog's maximum from the content length and updates its
 * progress with the total bytes read, and returns null when storage is not mounted. The network
 * I/O blocks, so it must run off the main thread.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.os.Environment;

/**
 * 下载新版本apk
 */
public class DownLoadManager {
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// SD卡可用才下载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The timeout covers only connecting; reads have no limit set here.
			conn.setConnectTimeout(5000);
			// 文件大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Each read returns at most 1024 bytes, so a 2500-byte file takes at least three
			// reads, with progress showing, for example, 1024, 2048 and 2500.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}
}
