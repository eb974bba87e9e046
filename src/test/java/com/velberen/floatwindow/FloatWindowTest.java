/*
 * Exercises the floating icon, the screens its menu opens and the coin recharge screen under
 * Robolectric, with Device driving widgets by id name. The menu screens cover service, forum,
 * gift, invitation, screenshot, more games, and the account centre with password and phone
 * binding. Each test logs in as player1 through start, optionally opening a menu item, then checks
 * texts, loaded URLs, intents listed in Device.screen(), toasts and the server's records. The
 * @After hook removes the float view so the icon window does not outlive its test. Network failure
 * and printed output are arranged only around one tap and restored in finally.
 */
package com.velberen.floatwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velberen.activity.BuyActivity;
import com.velberen.floatwindow.activity.DialogActivity;
import com.velberen.floatwindow.net.HttpUtil;
import com.velberen.util.Conet;
import com.velberen.util.Operate;
import com.zenvenor.liehuozhetian_ucsdk.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	/**
	 * Widget ids shared by the account and coin tests, spelled once here.
	 */
	static final String NEWPWD = "float_window_account_edittext_new_pwd", PWDSURE = "float_window_account_modify_pwd_btn_sure",
			PHONE = "float_window_account_edittext_phone_number", CODE = "float_window_account_edittext_msg_identify_code",
			GETCODE = "float_window_account_button_get_identify_code", BINDSURE = "float_window_account_bond_phone_btn_sure",
			ELSE = "float_window_rechargecount_else", NOW = "float_window_recharge_now";
	/**
	 * JUnit makes a new test instance per test method, so this runs once per test; tests read
	 * orders, forms, SMS codes and wallets from it.
	 */
	PlatformServer server = PlatformServer.start();

	@After
	public void removeIcon() {
		// Removes the float view through the application context after every test, passed or
		// failed.
		Operate.destoryFloatView(RuntimeEnvironment.getApplication());
	}

	/**
	 * With null it only logs in; otherwise btn1 shows the icon, a tap on the icon opens the menu,
	 * and then the menu item is tapped.
	 */
	static void start(String menuItem) throws Exception {
		Device.launch();
		Device.type("name_edit", "player1");
		Device.type("password_edit", "abc123");
		Device.tap("load");
		if (menuItem != null) {
			Device.tap("btn1");
			Device.tap("float_window_float_id");
			Device.tap(menuItem);
		}
	}

	/**
	 * Reaches the coin recharge screen through the payment screen's 充值乐币 link.
	 */
	static void coins() throws Exception {
		start(null);
		Device.tap("main_btn1");
		Device.tap("velberen_g_buy_recharge_text_rechargelebi");
	}

	static String text(String id) {
		return ((TextView) Device.find(id)).getText().toString();
	}

	static String url(String id) {
		// Robolectric's shadow keeps the last URL handed to the WebView.
		return shadowOf((WebView) Device.find(id)).getLastLoadedUrl();
	}

	static void assertToasts(String... last) {
		// Compares only the tail: the last last.length toasts must equal the arguments in order;
		// earlier toasts are ignored, and fewer toasts than arguments makes subList throw.
		List<String> t = Device.toasts();
		assertEquals(Arrays.asList(last), t.subList(t.size() - last.length, t.size()));
	}

	static WindowManager.LayoutParams iconPlace() {	// the icon window's place
		// The icon's root view carries its window's WindowManager.LayoutParams, whose x and y
		// place the icon on screen.
		return (WindowManager.LayoutParams) Device.find("float_window_float_id").getRootView().getLayoutParams();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same and meta state is 0; the event goes straight to
		// the view, not through the window.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test // icon shown, dragged (opening nothing), tapped: menu; close closes it; off removes it, on shows it where it was
	public void floatIcon() throws Exception {
		start(null);
		Device.tap("btn1");
		View icon = Device.find("float_window_float_id");
		// Down at (10, 10) and up at (60, 90) moves the icon by (50, 80), so x ends at 50 and y at
		// 280; because the gesture moved, the menu stays closed.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 60, 90);
		touch(icon, MotionEvent.ACTION_UP, 60, 90);
		Device.settle();
		assertEquals(50, iconPlace().x);
		assertEquals(280, iconPlace().y);
		assertEquals(MainActivity.class, Device.top().getClass());
		Device.tap("float_window_float_id");
		assertEquals(DialogActivity.class, Device.top().getClass());
		Device.tap("float_window_layout_close");
		assertEquals(MainActivity.class, Device.top().getClass());
		// btn2 removes the icon, and btn1 shows it again at the same y of 280, so its place is
		// kept.
		Device.tap("btn2");
		assertFalse(Device.screen().contains("float_window_float_id"));
		Device.tap("btn1");
		assertEquals(280, iconPlace().y);
	}

	@Test // service shows the QQ number; 返回游戏 brings the game's activity back
	public void serviceAndBackToGame() throws Exception {
		start("float_window_layout_custom_service");
		assertEquals("客服QQ：100000000", text("float_window_textview_qq"));
		Device.tap("float_window_title_btn_backgame");
		assertEquals(MainActivity.class, Device.top().getClass());
	}

	@Test // forum and gift load the platform's pages for this game (and user)
	public void forumAndGift() throws Exception {
		start("float_window_layout_forum");
		// The forum page is keyed by game 1001 only; the gift page adds the user id 10001.
		assertEquals("http://api.gameplatform.example/forum?gid=1001", url("float_window_webview_forum"));
		Device.back();
		Device.tap("float_window_layout_gift");
		assertEquals("http://api.gameplatform.example/gift?gid=1001&uid=10001", url("float_window_webview_more"));
	}

	@Test // invitation code: the user's code shown and shared
	public void invitationCode() throws Exception {
		start("float_window_layout_share");
		// The code equals the user id and is shared as a SEND text/plain intent with the code at
		// the end of the text.
		assertEquals("10001", text("float_window_text_code"));
		Device.tap("float_window_btn_share");
		assertTrue(Device.screen().contains("started: android.intent.action.SEND text/plain null text=我在玩演示游戏，快来一起玩吧！注册时填写我的邀请码：10001"));
	}

	@Test // screenshot: the game's screen captured, saved as a PNG and shared
	public void screenshot() throws Exception {
		start("float_window_layout_screen_shot");
		Device.tap("float_window_screenshot_btn_share");
		// Takes the PNG path from the share intent and checks the saved image has the decor view's
		// width and height.
		Matcher m = Pattern.compile("started: android.intent.action.SEND image/png null stream=file://(\\S+\\.png)").matcher(Device.screen());
		assertTrue(m.find());
		Bitmap saved = BitmapFactory.decodeFile(m.group(1));
		View screen = Device.top().getWindow().getDecorView();
		assertEquals(screen.getWidth() + "x" + screen.getHeight(), saved.getWidth() + "x" + saved.getHeight());
	}

	@Test // more games: the local page loads; an outside link opens in the browser, not in the page's view;
	// its download link fetches the APK and opens the installer; a failed download says so
	public void moreGamesDownload() throws Exception {
		start("float_window_layout_more_games");
		assertEquals("file:///android_asset/float_window_more/local.html", url("float_window_webview_moregames"));
		WebView web = (WebView) Device.find("float_window_webview_moregames");
		// Calls the WebViewClient the way the WebView would for a link: the page stays on
		// local.html and a VIEW intent for the link is started instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.gameplatform.example/");
		assertEquals("file:///android_asset/float_window_more/local.html", url("float_window_webview_moregames"));
		Device.settle();
		assertTrue(Device.screen().contains("started: android.intent.action.VIEW null http://news.gameplatform.example/"));
		// The \A delimiter makes the Scanner return the whole asset as one token, so the regex can
		// find the first downLoadApk argument in the page.
		String page = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("float_window_more/local.html"), "UTF-8").useDelimiter("\\A").next();
		Matcher link = Pattern.compile("download\\.downLoadApk\\('([^']+)'\\)").matcher(page);
		assertTrue(link.find());
		// Calls the JavaScript bridge method the link calls; the installer intent's file must hold
		// the 4096 downloaded bytes.
		Device.js("download.downLoadApk", link.group(1));
		Matcher m = Pattern.compile("started: android.intent.action.VIEW application/vnd.android.package-archive file://(\\S+)").matcher(Device.screen());
		assertTrue(m.find());
		assertEquals(4096, new File(m.group(1)).length());
		// An address with nothing behind it must end in the failure toast.
		Device.js("download.downLoadApk", "http://cdn.updates.example/nothing/here.apk");
		assertToasts("下载失败，请检查网络");
	}

	@Test // account centre: the coin balance from the server
	public void accountBalance() throws Exception {
		start("float_window_layout_account_center");
		// player1's coin balance comes from the server as 500.
		assertEquals("500", text("float_window_money"));
	}

	@Test // change password: each rule of judgePassInvalid answered, the password kept
	public void passwordRules() throws Exception {
		start("float_window_layout_account_center");
		Device.tap("float_window_account_modify_pwd_textview");
		// Each input trips one rule, in order: empty, the same as the current abc123, equal to the
		// user name, a leading underscore, 5 characters being too short, and the hyphen as an
		// illegal character.
		String[] pwds = { "", "abc123", "player1", "_abc123", "abc12", "abc-123" };
		for (String p : pwds) {
			Device.type(NEWPWD, p);
			Device.tap(PWDSURE);
		}
		assertToasts("密码不能为空", "新密码不能与旧密码一致", "用户名与密码不能一致", "密码不能以“_”开头", "密码长度必须大于6位,小于20位", "非法字符");
		assertEquals("abc123", Conet.user.getPassword());
	}

	@Test // change password: the server takes the new one; it is stored in userInfor.xml and Conet.user; offline it fails and says so
	public void passwordChange() throws Exception {
		start("float_window_layout_account_center");
		Device.tap("float_window_account_modify_pwd_textview");
		// A successful change is kept in Conet.user and under passWord in the userInfor.xml
		// preferences.
		Device.type(NEWPWD, "newpass_1");
		Device.tap(PWDSURE);
		assertToasts("修改密码成功");
		assertEquals("newpass_1", Conet.user.getPassword());
		assertEquals("newpass_1", RuntimeEnvironment.getApplication().getSharedPreferences("userInfor.xml", 0).getString("passWord", null));
		// Registers an https Protocol whose sockets throw ConnectException, so the next change
		// fails as if offline. The old registration comes back in finally, so later calls,
		// including the login check below, reach the server.
		Protocol https = Protocol.getProtocol("https");
		Protocol.registerProtocol("https", new Protocol("https", new DefaultProtocolSocketFactory() {
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException {
				throw new ConnectException("offline");
			}
		}, 443));
		try {
			Device.tap("float_window_account_modify_pwd_textview");
			Device.type(NEWPWD, "newpass_2");
			Device.tap(PWDSURE);
		} finally {
			Protocol.registerProtocol("https", https);
		}
		assertToasts("修改密码失败");
		// The failed change keeps newpass_1 everywhere.
		assertEquals("newpass_1", Conet.user.getPassword());
		// Logs in straight through HttpUtil to prove the server took newpass_1; the response body
		// is the assertion message, so a failure shows the server's answer.
		String login = HttpUtil.getData("http://api.gameplatform.example/ucenter/login",
				new NameValuePair[] { new NameValuePair("user", "player1"), new NameValuePair("pass", "newpass_1") });
		assertTrue(login, login.contains("\"status\":1"));
	}

	@Test // bind phone: the number rule checked before an SMS or a bind
	public void phoneRules() throws Exception {
		start("float_window_layout_account_center");
		Device.tap("float_window_account_bond_phone_textview");
		// The empty number is asked for; 12345678901 fails the number rule on both get-code and
		// bind, and no SMS code reaches the server for it.
		Device.tap(GETCODE);
		Device.type(PHONE, "12345678901");
		Device.tap(GETCODE);
		Device.type(CODE, "123456");
		Device.tap(BINDSURE);
		assertToasts("手机号码不能为空", "请输入正确的手机号", "请输入正确的手机号");
		assertNull(server.lastSmsCode("12345678901"));
	}

	@Test // bind phone: SMS code with the 60 s countdown; mid-countdown an empty code is asked for and a wrong one refused,
	// which frees the button; the right one binds; the bound phone shown masked
	public void bindPhone() throws Exception {
		start("float_window_layout_account_center");
		Device.tap("float_window_account_bond_phone_textview");
		Device.type(PHONE, "13912345678");
		Button get = (Button) Device.find(GETCODE);
		// performClick lets the test poll instead of settling: up to 500 rounds of a 10 ms sleep
		// plus a main-looper idle, about 5 s at most, until the button reads 59s.
		get.performClick();
		for (int i = 0; i < 500 && !"59s".equals(get.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(get.isEnabled());
		assertEquals("59s", get.getText().toString());
		// Binding mid-countdown with an empty code only asks for the code.
		Device.find(BINDSURE).performClick();
		assertToasts("验证码已发送，请注意查收", "请输入短信验证码");
		// The first digit flips ('0' becomes '1', anything else '0'), so the code keeps its length
		// but is surely wrong.
		String code = server.lastSmsCode("13912345678");
		((EditText) Device.find(CODE)).setText((code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
		Device.find(BINDSURE).performClick();
		// The refusal stops the countdown, so the button is enabled again with its 获取验证码 text.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		Device.settle();
		Device.type(CODE, code);
		Device.tap(BINDSURE);
		assertToasts("验证码错误", "绑定成功");
		// A successful bind sets Conet.phone; reopening shows the number with its middle four
		// digits as stars.
		assertEquals("13912345678", Conet.phone);
		Device.tap("float_window_account_bond_phone_btn_cancel");
		Device.tap("float_window_account_bond_phone_textview");
		assertEquals("139****5678", text(PHONE));
	}

	static void assertAmount(String rebate, String pay, String coins) {
		assertEquals(rebate, text("float_window_rechargemoney_discount"));
		assertEquals(pay, text("float_window_rechargemoney"));
		assertEquals(coins, text("float_window_platform_textview_after_recharge"));
	}

	@Test // coin recharge amounts 100/300/other: the rebate and the price after it
	public void coinAmounts() throws Exception {
		coins();
		// The default 100 has a 7.0 rebate and costs 70; 300 costs 210 (300 × 0.7); the other
		// amount 55, under 100, gets 8.0 and costs 44 (55 × 0.8).
		assertAmount("7.0", "70", "100");
		Device.tap("float_window_rechargecount_3000");
		assertAmount("7.0", "210", "300");
		Device.tap(ELSE);
		Device.type(ELSE, "55");
		assertAmount("8.0", "44", "55");
	}

	@Test // coin amount limits: a digit past 10000 is taken off; under 10 refused with no order
	public void coinLimits() throws Exception {
		coins();
		Device.tap(ELSE);
		Device.type(ELSE, "1000");
		EditText e = (EditText) Device.find(ELSE);
		// With the cursor at the end of 1000, appending 1 would make 10001, past the 10000 limit,
		// so the field keeps 1000.
		e.setSelection(4);
		e.append("1");	// typed at the end
		assertEquals("1000", e.getText().toString());
		// 5 is under the 10 minimum: the limit message must be the last two toasts, and no order
		// is created.
		Device.type(ELSE, "5");
		Device.tap(NOW);
		String limit = "充值金额不能少于10元，最多10000元";
		assertToasts(limit, limit);
		assertNull(server.lastOrderId());
	}

	@Test // coin recharge by Alipay: the platform's order for 300 goes to PayTask, whose answer the screen takes
	public void coinAlipay() throws Exception {
		coins();
		Device.tap("float_window_rechargecount_3000");
		// System.out is captured only around the tap to read the printed PayTask result, and
		// restored in finally even if the tap throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Device.tap(NOW);
		} finally {
			System.setOut(out);
		}
		// The platform order is for 300 cash, and the printed result line shows the screen handled
		// PayTask's answer.
		assertEquals("300", server.lastForm("/wallet/mPay").get("cash"));
		assertTrue(printed.toString().contains("result-fail---6001"));
	}

	@Test // coin recharge by Yeepay card: the bank pay page opens with the order of a user registered as 小明
	public void coinYeepay() throws Exception {
		// Registers a new user whose wallet starts at 0, then pays by credit card from the coin
		// screen.
		Device.launch();
		Device.tap("zhuce_btn");
		Device.type("register_name_edit", "小明");
		Device.type("register_password_edit", "abc123");
		Device.tap("register_btn");
		assertEquals(0, server.wallet("小明"));
		Device.tap("main_btn1");
		Device.tap("velberen_g_buy_recharge_text_rechargelebi");
		// The order names the registered user as to_username, and BuyActivity loads the bank pay
		// page for that order.
		Device.tap("float_window_rechargeway_xinyongka");
		Device.tap(NOW);
		assertEquals("小明", server.lastForm("/yeewallet/wapSubmitOrder").get("to_username"));
		assertEquals(BuyActivity.class, Device.top().getClass());
		assertEquals("http://api.gamepay.example/yeepay/pay?orderid=" + server.lastOrderId(), url("webview"));
	}
}
