/*
 * Checks a server update descriptor against the installed version name and, when the server is
 * newer, offers to download and install a new package. onCreate starts a background
 * CheckVersionTask under a blocking spinner. The task parses the XML into info and posts a result
 * code to handler, which runs on the main thread and either finishes the activity or opens the
 * upgrade dialog. Confirming the dialog leads to downLoadApk, whose worker thread fetches the
 * file, launches the package installer and ends the process. isTaskStarting is shared between the
 * worker and handler.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends Activity 
{
	//更新
	private final int UPDATE_NONEED=0x0, UPDATE_CLIENT=0x1, GET_UPDATEINFO_ERROR=0x2, SDCARD_NOMOUNTED=0x3,DOWN_ERROR=0x4, UPDATE_DONE = 0x5; 
	/**
	 * Id taken from the launching intent. A null or empty value suppresses the update offer;
	 * otherwise it is passed to info.getUrl to choose the download address.
	 */
	private String fromId = "";
	private String localVersion;
	/**
	 * Written by the check thread and read later by showUpdataDialog and the download thread, so
	 * it must be set before UPDATE_CLIENT is posted.
	 */
	private UpdataInfo info;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 取消休眠
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
			// Cleared before the check thread starts, so run performs the network check instead of
			// posting UPDATE_DONE.
			isTaskStarting = false;
			fromId = getIntent().getStringExtra("fromId");
			Log.d("UpdateActivity", "UpdateActivity --> fromId = " + fromId);
		try 
		{
			localVersion = getVersionName();
			// The network request runs off the main thread, and its outcome comes back only
			// through handler messages.
			CheckVersionTask cv = new CheckVersionTask();
			new Thread(cv).start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		mProcessDialog = new ProgressDialog(this);
		mProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcessDialog.setTitle("检查更新");
		mProcessDialog.setMessage("正在检查更新...");
		mProcessDialog.setIndeterminate(false);
		// The spinner is not cancelable and onKeyDown consumes back, so it stays until a handler
		// case dismisses it.
		mProcessDialog.setCancelable(false);
		mProcessDialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);

	}
	
	/**
	 * A null versionName makes the later comparison throw on split, which run reports as
	 * GET_UPDATEINFO_ERROR.
	 */
	private String getVersionName() throws Exception 
	{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}
	//由server版本与本地版本对比,返回TRUE则说明服务器版本不高于本地版本
	private boolean IsServerVerOlder(String serverVer, String localVer)
	{
		boolean result = true;
		// An empty string on either side counts as no update. Non-numeric parts make parseInt
		// throw, and run turns that into GET_UPDATEINFO_ERROR.
		if("".equals(serverVer) || "".equals(localVer))
			return result;
		String []serverParts = serverVer.split("\\.");
		String []localParts = localVer.split("\\.");
		// 位数不同时缺的位按0比较
		int n = Math.max(serverParts.length, localParts.length);
		// The shorter version is padded with zeros. For server "1.2" against local "1.2.1",
		// [1,2,0] is compared with [1,2,1]. The server is lower at index 2, so the result is true
		// and no update is offered.
		int []serverNumbers = new int[n];
		int []localNumbers = new int[n];
		for(int i=0;i<serverParts.length;i++){
			serverNumbers[i] = Integer.parseInt(serverParts[i]);
		}
		for(int i=0;i<localParts.length;i++){
			localNumbers[i] = Integer.parseInt(localParts[i]);
		}
		// The first differing part decides. Server "1.3" against local "1.2.9" returns false at
		// index 1, and equal versions fall through to true.
		for(int i=0;i<n;i++)
		{
			if(serverNumbers[i]>localNumbers[i])
				return false;
			else if(serverNumbers[i]<localNumbers[i])
				return result;
		}
		return result;
	}
	public class CheckVersionTask implements Runnable 
	{
		public void run() 
		{
			Log.d("UpdateActivity", "UpdateActivity --> CheckVersionTask");
			// Once a handler case has set isTaskStarting, a rerun skips the check and posts
			// UPDATE_DONE through FinishActivity.
			if(!isTaskStarting)
			{
				try 
				{
					
			           String path = "http://cdn.updates.example/lyzt/res/xml/gongyong/update/velberen/velberen.xml";
			           Log.d("UpdateActivity", "UpdateActivity --> path = " + path);
			           URL url = new URL(path);
			           HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			           // Five-second connect and read limits; a timeout throws and ends in the
			           // catch below.
			           conn.setConnectTimeout(5000);
			           conn.setReadTimeout(5000);
			           InputStream is =conn.getInputStream();
			           // The stream and connection are released even when parsing throws.
			           try {
			               info =UpdataInfoParser.getUpdataInfo(is);
			           } finally {
			               is.close();
			               conn.disconnect();
			           }
			           
				       String serVersion = info.getVersion();
				       System.out.println("------------------UpdateActivity = " + serVersion);
				       Log.d("MyUpdate", "server ver =" + serVersion + ", local ver =" + localVersion);
				       
					// There are three outcomes. A server version that is not newer finishes
					// quietly, a newer one with no fromId is reported as a fetch failure, and
					// otherwise the upgrade dialog is requested.
					if (IsServerVerOlder(serVersion, localVersion)) 
					{
						Message msg = new Message();
						msg.what = UPDATE_NONEED;
						handler.sendMessage(msg);
					} 
					else if(fromId==null || fromId.isEmpty())
					{
						Message msg = new Message();
						msg.what = GET_UPDATEINFO_ERROR;
						handler.sendMessage(msg);
					}
					else
					{
						Message msg = new Message();
						msg.what = UPDATE_CLIENT;
						handler.sendMessage(msg);
						Log.d("MyUpdate", "send update client message");
					}
				} 
				catch (Exception e) 
				{
					// Network, parsing and comparison failures all end in the same fetch-error
					// toast.
					Message msg = new Message();
					msg.what = GET_UPDATEINFO_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			else
			{
				FinishActivity();
			}
		}
	}

	/**
	 * Consumes the first press of back, so the activity is not closed by it during the check or
	 * download. Held-key repeats still go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Posts UPDATE_DONE so that finish runs on the handler's thread; it is called from dialog
	 * callbacks and from the check thread.
	 */
	void FinishActivity()
	{
		Log.d("UpdateActivity", "UpdateActivity --> FinishActivity");
		Message msg = new Message();
		msg.what = UPDATE_DONE;
		handler.sendMessage(msg);
		Log.d("UpdateActivity", "UpdateActivity --> FinishActivity end");
	}
	
	protected void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本升级");
		builder.setMessage(info.getDescription());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Confirmation is asked only when Wi-Fi is off and some other network is active.
				// With Wi-Fi on, or with no active network at all, the download starts at once.
				WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);	//获取手机网络信息
				boolean checkwifi = wifi.isWifiEnabled();						//判断wifi是否可用
				ConnectivityManager mag = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);	
				NetworkInfo checkinfo = mag.getActiveNetworkInfo();												//判断是否有网络连接
				if((!checkwifi) && (checkinfo != null))					//wifi网络不可用，但有GPRS等网络可用
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("推荐使用WLAN下载，检测到您当前WLAN还未打开或连接，是否继续下载？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {  
			        	public void onClick(DialogInterface arg0, int arg1) {  
			        		downLoadApk();
			        	}  
			        });
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							FinishActivity();
						}
							});
					 AlertDialog checkdialog = builder.create();
					 checkdialog.setCanceledOnTouchOutside(false);
					 checkdialog.show();
				}
				else
					downLoadApk();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FinishActivity();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	protected void downLoadApk()
	{
		// The progress dialog is handed to DownLoadManager along with the URL chosen by fromId.
		final ProgressDialog processDialog = new ProgressDialog(UpdateActivity.this);
		processDialog.setCanceledOnTouchOutside(false);
		processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		processDialog.setMessage("正在下载更新");
		processDialog.show();
		// Downloading needs mounted external storage; otherwise SDCARD_NOMOUNTED is posted and the
		// activity finishes.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
		{
			new Thread() 
			{
				public void run() 
				{
					try {
						File file = DownLoadManager.getFileFromServer(info.getUrl(fromId), processDialog);
						// Waits one second after the download before launching the installer.
						sleep(1000);
						Log.d("MyUpdate", "installing apk");
						installApk(file);
						processDialog.dismiss();
					} 
					catch (Exception e) 
					{
						processDialog.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();

		} 
		else 
		{
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			handler.sendMessage(msg);
			processDialog.dismiss();
		}
	}
	
	/**
	 * Opens the package installer for the file in a new task, then kills this process so the
	 * installer takes over.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private ProgressDialog mProcessDialog;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show
	 * dialogs and toasts on behalf of worker threads. Every case except UPDATE_DONE sets
	 * isTaskStarting, and the first three cases also dismiss the check spinner.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case UPDATE_NONEED:
				isTaskStarting = true;
				mProcessDialog.dismiss();
				finish();
				break;

			case UPDATE_CLIENT:
				isTaskStarting = true;
				mProcessDialog.dismiss();
				showUpdataDialog();
				break;

			case GET_UPDATEINFO_ERROR:
				isTaskStarting = true;
				mProcessDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
				finish();
				break;

			case SDCARD_NOMOUNTED:
				isTaskStarting = true;
				Toast.makeText(getApplicationContext(), "SD卡不可用",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case DOWN_ERROR:
				isTaskStarting = true;
				Toast.makeText(getApplicationContext(),
						"下载新版本失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Only finishes the activity; it leaves isTaskStarting and the spinner untouched.
			case UPDATE_DONE:
				Log.d("UpdateActivity", "UpdateActivity --> UPDATE_DONE");
				finish();
			default:
				break;
			}

		}
	};
	
	/**
	 * Set by handler results and read by CheckVersionTask.run to choose between checking and
	 * finishing.
	 */
	private boolean isTaskStarting;
}
