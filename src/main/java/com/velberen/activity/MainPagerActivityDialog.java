/*
 * A dialog that flips between a login page and a register page, posts the form to the platform on
 * a worker thread and completes the session on success. onCreate first stores the device IP,
 * device id and line number in Conet, where the payment screens read them later. Both forms keep
 * the submitted name and password in mName and mPass before calling post(), whose raw reply
 * reaches handler. A status of 1 leads to loginSuccess, which fills Conet, saves the account to
 * SharedPreferences and UserDao, shows a welcome toast and dismisses the dialog.
 */
package com.velberen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.velberen.bean.User;
import com.velberen.biz.UserDao;
import com.velberen.floatwindow.net.HttpUtil;
import com.velberen.util.Conet;
import com.velberen.util.Util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台登录/注册弹窗
 */
public class MainPagerActivityDialog extends Dialog {

	private static final String LOGIN_URL = "http://api.gameplatform.example/ucenter/login";
	private static final String REGISTER_URL = "http://api.gameplatform.example/ucenter/register";
	/**
	 * Tags the messages post() sends so handler knows they carry a login or register reply.
	 */
	private static final int HANDLER_RESULT = 1;// 登录、注册返回

	private Activity activity;
	private ViewFlipper mViewFlipper;
	private EditText name_edit;
	private EditText password_edit;
	private EditText register_name_edit;
	private EditText register_password_edit;
	private EditText register_phone_edit;
	/**
	 * Read later by loginSuccess because the reply does not carry them; a second submit before the
	 * first reply arrives overwrites both.
	 */
	private String mName;// 提交的用户名
	private String mPass;// 提交的密码

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_RESULT) {
				String response = (String) msg.obj;
				// A null or empty reply is treated as a network failure.
				if (response == null || "".equals(response)) {
					Util.Toast(activity, "网络连接失败，请稍后再试");
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					// Any status other than 1 shows the server's msg; a reply missing status or
					// msg throws and falls to the network-failure toast.
					if (obj.getInt("status") == 1) {
						loginSuccess(obj);
					} else {
						Util.Toast(activity, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.Toast(activity, "网络连接失败，请稍后再试");
				}
			}
		}
	};

	public MainPagerActivityDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velberen_mainpager);
		// 支付要用的设备信息
		Conet.ip = getLocalIpAddress();
		Conet.imei = getDeviceId();
		Conet.phonenumber = getLine1Number();

		mViewFlipper = (ViewFlipper) findViewById(R.id.velberen_mainpager_viewPager);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent; child 0 is the login page and child 1 the register page, the
		// indices the switch links use.
		View loginView = inflater.inflate(R.layout.velberen_login, null);
		View registerView = inflater.inflate(R.layout.velberen_register, null);
		mViewFlipper.addView(loginView);
		mViewFlipper.addView(registerView);

		// 登录页
		name_edit = (EditText) loginView.findViewById(R.id.name_edit);
		password_edit = (EditText) loginView.findViewById(R.id.password_edit);
		// Prefills the login form with the values loginSuccess stored last time; empty on first
		// run.
		SharedPreferences pfUser = activity.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
		name_edit.setText(pfUser.getString("userName", ""));
		password_edit.setText(pfUser.getString("passWord", ""));
		Button load = (Button) loginView.findViewById(R.id.load);
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = name_edit.getText().toString();
				String pass = password_edit.getText().toString();
				// Both fields are required; nothing is sent if either is empty.
				if ("".equals(name) || "".equals(pass)) {
					Util.Toast(activity, activity.getString(R.string.velberen_login_remind));
					return;
				}
				mName = name;
				mPass = pass;
				post(LOGIN_URL, new NameValuePair[] {
						new NameValuePair("user", name),
						new NameValuePair("pass", pass),
						new NameValuePair("device", "android") });
			}
		});
		Button zhuce_btn = (Button) loginView.findViewById(R.id.zhuce_btn);
		zhuce_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewFlipper.setDisplayedChild(1);
			}
		});

		// 注册页
		register_name_edit = (EditText) registerView.findViewById(R.id.register_name_edit);
		register_password_edit = (EditText) registerView.findViewById(R.id.register_password_edit);
		register_phone_edit = (EditText) registerView.findViewById(R.id.register_phone_edit);
		Button register_btn = (Button) registerView.findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = register_name_edit.getText().toString();
				String pass = register_password_edit.getText().toString();
				String phone = register_phone_edit.getText().toString();
				if ("".equals(name) || "".equals(pass)) {
					Util.Toast(activity, activity.getString(R.string.velberen_login_remind));
					return;
				}
				// HttpUtil checks name and password; any result other than STRINGVALID is a
				// message to show and stops the submit.
				String result = HttpUtil.judgePassInvalid(name, pass, "");
				if (!HttpUtil.STRINGVALID.equals(result)) {
					Util.Toast(activity, result);
					return;
				}
				// The phone is optional and checked only when non-empty, but it is always sent,
				// possibly as an empty string.
				if (!"".equals(phone)) {
					result = HttpUtil.judgePhoneNumberInvalid(phone);
					if (!HttpUtil.STRINGVALID.equals(result)) {
						Util.Toast(activity, result);
						return;
					}
				}
				mName = name;
				mPass = pass;
				post(REGISTER_URL, new NameValuePair[] {
						new NameValuePair("user", name),
						new NameValuePair("pass", pass),
						new NameValuePair("phone", phone),
						new NameValuePair("device", "android") });
			}
		});
		TextView register_text = (TextView) registerView.findViewById(R.id.register_text);
		register_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewFlipper.setDisplayedChild(0);
			}
		});
	}

	/**
	 * 提交登录/注册，返回交给handler
	 */
	private void post(final String url, final NameValuePair[] pair) {
		// Each submit starts its own thread; the reply, possibly null, travels in a HANDLER_RESULT
		// message so parsing and UI work happen on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = HttpUtil.getData(url, pair);
				Message msg = new Message();
				msg.what = HANDLER_RESULT;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 登录(注册)成功：保存用户，欢迎提示，关闭弹窗
	 */
	private void loginSuccess(JSONObject obj) throws JSONException {
		Conet.userName = mName;
		// uid and session_id are required; if either is missing the JSONException reaches handler,
		// which shows the network-failure toast before any state is saved.
		Conet.uid = obj.getString("uid");
		Conet.session_id = obj.getString("session_id");
		// phone is optional in the reply and defaults to an empty string.
		if (obj.has("phone")) {
			Conet.phone = obj.getString("phone");
		} else {
			Conet.phone = "";
		}
		User user = new User();
		user.setUsername(mName);
		user.setPassword(mPass);
		user.setState(0);
		Conet.user = user;

		SharedPreferences pfUser = activity.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfUser.edit();
		editor.putString("userName", mName);
		editor.putString("passWord", mPass);
		editor.commit();
		// Registration succeeds through this same path, so a new account is logged in directly;
		// saving a name already stored replaces that row.
		new UserDao(activity).saveUser(user);

		// 欢迎提示
		View view = LayoutInflater.from(activity).inflate(R.layout.velberen_welcom, null);
		TextView account = (TextView) view.findViewById(R.id.velberen_welcomeaccount);
		account.setText(activity.getString(R.string.velberen_welcome, mName));
		Toast toast = new Toast(activity);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Top-centred, 60 pixels below the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
		toast.show();
		dismiss();
	}

	/**
	 * 本机IPv4地址
	 */
	private String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null, hence the null check.
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * 设备号(terminalid)：IMEI，拿不到时用ANDROID_ID
	 */
	private String getDeviceId() {
		// The telephony id is tried first, with a missing-permission SecurityException caught; an
		// empty or null result falls back to ANDROID_ID, and the method never returns null.
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (id == null || "".equals(id)) {
			id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null) {
			id = "";
		}
		return id;
	}

	/**
	 * 本机号码
	 */
	private String getLine1Number() {
		// Empty string when the number is unavailable or the permission is missing.
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			number = tm.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (number == null) {
			number = "";
		}
		return number;
	}
}
