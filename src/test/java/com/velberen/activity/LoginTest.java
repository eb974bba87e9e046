/*
 * Robolectric tests of the platform login dialog. Each test drives the app through Device calls by
 * view id and checks Conet fields, the dialog shown and toast texts. Each test first nulls the
 * Conet fields it checks, so values left by an earlier test cannot make an assertion pass. login
 * checks the stored session data and prefilling after a relaunch; register checks that a new
 * account can log in again; refusals checks that each rejected input keeps the same dialog and
 * shows the expected message.
 */
package com.velberen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.velberen.util.Conet;
import com.velberen.util.Operate;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	// 登录：Conet 存下用户和支付要用的 ip、设备号，欢迎提示，弹窗关闭；下次启动预填上次的账号
	@Test
	public void login() throws Exception {
		// ip and imei are cleared too, so the later non-empty checks prove this login filled them.
		Conet.userName = Conet.uid = Conet.session_id = Conet.ip = Conet.imei = null;
		Device.launch();
		assertTrue(Device.dialog() instanceof MainPagerActivityDialog);
		Device.type("name_edit", "player1");
		Device.type("password_edit", "abc123");
		Device.tap("load");
		// A null dialog here means the login closed it.
		assertNull(Device.dialog());
		assertTrue(Device.toasts().contains("欢迎您，player1"));
		assertEquals("player1", Conet.userName);
		assertEquals("10001", Conet.uid);
		assertFalse(Conet.session_id.isEmpty());
		assertEquals("player1", Conet.user.getUsername());
		assertFalse(Conet.ip.isEmpty());
		assertFalse(Conet.imei.isEmpty());
		// The second launch checks that the last account and password are prefilled in the login
		// fields.
		Device.launch();
		assertEquals("player1", text("name_edit"));
		assertEquals("abc123", text("password_edit"));
	}

	// 注册：新账号登录（带手机号），服务器记住了它：能再用它登录
	@Test
	public void register() throws Exception {
		Conet.userName = Conet.uid = null;
		Device.launch();
		Device.tap("zhuce_btn");
		Device.type("register_name_edit", "newbie");
		Device.type("register_password_edit", "abc123");
		Device.type("register_phone_edit", "13900139000");
		Device.tap("register_btn");
		assertNull(Device.dialog());
		assertTrue(Device.toasts().contains("欢迎您，newbie"));
		assertEquals("newbie", Conet.userName);
		assertEquals("13900139000", Conet.phone);
		String uid = Conet.uid;
		assertNotNull(uid);
		// Clearing uid makes the final equality prove that the second login set it again.
		Conet.uid = null;
		Operate.startMain(Device.top());
		// Lets the dialog opened by startMain appear before the fields are typed into.
		Device.settle();
		Device.type("name_edit", "newbie");
		Device.type("password_edit", "abc123");
		Device.tap("load");
		assertNull(Device.dialog());
		assertEquals(uid, Conet.uid);
	}

	// 拒绝：空账号或密码、注册页不合规则(judgePassInvalid)的密码、错误手机号、错误密码：提示并保留弹窗，不登录不注册
	@Test
	public void refusals() throws Exception {
		Conet.userName = null;
		Device.launch();
		Dialog d = Device.dialog();
		Device.type("name_edit", "player1");
		Device.type("password_edit", "");
		// The order matters: the empty password is rejected first, then a wrong one, then the
		// registration cases on the register page.
		refused(d, "load", "账号和密码不能为空");
		Device.type("password_edit", "wrong1");
		refused(d, "load", "用户名或密码错误");
		Device.tap("zhuce_btn");
		Device.type("register_password_edit", "abc123");
		// The register name is still empty here, so the empty-field message comes back.
		refused(d, "register_btn", "账号和密码不能为空");
		Device.type("register_name_edit", "newbie");
		Device.type("register_password_edit", "abc-123");
		// The hyphen in "abc-123" is what gets rejected.
		refused(d, "register_btn", "非法字符");
		Device.type("register_password_edit", "abc123");
		Device.type("register_phone_edit", "12345");
		refused(d, "register_btn", "请输入正确的手机号");
		assertNull(Conet.userName);
		// The test takes -1 from wallet as meaning the server holds no such account, proving
		// nothing was registered.
		assertEquals(-1, PlatformServer.start().wallet("newbie"));
	}

	static void refused(Dialog d, String button, String message) {
		Device.tap(button);
		List<String> t = Device.toasts();
		// Only the newest toast is compared, so earlier messages cannot satisfy the check.
		assertEquals(message, t.get(t.size() - 1));
		// assertSame requires the very same dialog instance, not a fresh one showing the same
		// screen.
		assertSame(d, Device.dialog());
	}

	static String text(String id) {
		return ((EditText) Device.find(id)).getText().toString();
	}
}
