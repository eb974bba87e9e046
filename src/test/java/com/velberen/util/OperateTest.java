/*
 * Checks the Operate entry points the game calls: init from the launcher, payMoney, quickPay,
 * quickPayAndMoneylist and payfinish, plus the rebate rule and the polling of a pending card
 * order. Tests log in through Device, call Operate directly, then let queued work finish with
 * Device.settle. After that they read Conet's fields, the top activity, dialogs and toasts.
 * Conet's fields are static and overwritten by each payMoney or login, so the order of calls
 * inside a test decides what they hold.
 */
package com.velberen.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.widget.TextView;

import com.velberen.activity.BuyRechargeActivity;
import com.velberen.activity.BuyRechargeDialogActivity;
import com.velberen.activity.MainPagerActivityDialog;
import com.velberen.activity.R;
import com.velberen.pays.OrderStatusService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class OperateTest {

	static void login(String user) {
		Device.type("name_edit", user);
		Device.type("password_edit", "abc123");
		Device.tap("load");
	}

	static String text(String id) {
		return ((TextView) Device.find(id)).getText().toString();
	}

	/**
	 * Newest toast; fails with IndexOutOfBoundsException if none was shown.
	 */
	static String lastToast() {
		List<String> t = Device.toasts();
		return t.get(t.size() - 1);
	}

	// job 1: the launcher's init gets the game info and opens the login; an unknown game or no network reports init(false)
	@Test
	public void initFromLauncher() throws Exception {
		Activity main = Device.launch();
		// Launch alone runs init: the success toast, the currency from the game info and the login
		// dialog.
		assertTrue(Device.toasts().contains("初始化成功"));
		assertEquals("元宝", Conet.gameInfor.getCurrency());
		assertTrue(Device.dialog() instanceof MainPagerActivityDialog);
		// An unknown game id must report 初始化失败.
		Operate.init(main, "9999", main.getPackageName(), main.getClass().getName(), Operate.backListener, Operate.loadPayBackLinstener);
		Device.settle();
		assertTrue(Device.toasts().contains("初始化失败"));
		// http.proxyPort is set to 1 around the second init, which must then fail as with no
		// network; the old value comes back in finally.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			Operate.init(main, "1001", main.getPackageName(), main.getClass().getName(), Operate.backListener, Operate.loadPayBackLinstener);
			Device.settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(2, Collections.frequency(Device.toasts(), "初始化失败"));
	}

	// job 3: payMoney loads wallet, coupons, rebates and cards; with no bound card it opens the recharge screen
	@Test
	public void payMoneyOpensRechargeScreen() throws Exception {
		Device.launch();
		login("player1");
		Device.tap("main_btn1");
		// The latest dialog is the loading dialog (it holds rel1), already dismissed once the
		// wallet, coupons and rebates loaded.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(loading.findViewById(R.id.velberen_rechar_dialog_rel1));
		assertFalse(loading.isShowing());
		assertTrue(Device.top() instanceof BuyRechargeActivity);
		// Coupons and available coins land in Conet as strings.
		assertEquals("500", text("float_window_money"));
		assertEquals("24元", text("info_value"));
		assertEquals("20", Conet.coupon);
		assertEquals("3", Conet.platAvailableMoney);
	}

	// rule: rebate ranges 1..99 -> 80%, 100..10000 -> 70%, outside -> full price; the price is rounded up
	@Test
	public void rebateRangesAndDiscountedPrice() throws Exception {
		Device.launch();
		login("player1");
		// Each pair is an amount and its expected price: 13 × 0.8 = 10.4 rounds up to 11, 99 × 0.8
		// = 79.2 up to 80, 100 × 0.7 = 70, and 10001, outside 1..10000, stays at full price.
		int[][] cases = { { 13, 11 }, { 99, 80 }, { 100, 70 }, { 10001, 10001 } };
		for (int[] c : cases) {
			Operate.payMoney(Device.top(), 1, c[0], "extra");
			Device.settle();
			assertEquals(c[1], Conet.mMoney);
			assertEquals(c[1] + "元", text("info_value"));
		}
		// Only the last, out-of-range case is checked: it leaves mReDiscount at 10.
		assertEquals(10, Conet.mReDiscount);
	}

	// job 5: quickPay / quickPayAndMoneylist after a payMoney: bound cards -> card dialog, none -> recharge screen
	@Test
	public void quickPayChoosesScreenByBoundCards() throws Exception {
		Device.launch();
		login("player1");
		Device.tap("main_btn1");
		// assertNotSame proves quickPay opened a new activity rather than leaving the current one.
		Activity before = Device.top();
		Operate.quickPay();
		Device.settle();
		assertNotSame(before, Device.top());
		assertTrue(Device.top() instanceof BuyRechargeActivity);
		// Relaunches and logs in as player2, who has bound cards.
		Device.launch();
		login("player2");
		Device.tap("main_btn1");
		before = Device.top();
		Operate.quickPay();
		Device.settle();
		assertNotSame(before, Device.top());
		assertTrue(Device.top() instanceof BuyRechargeDialogActivity);
		before = Device.top();
		// quickPayAndMoneylist also opens a new card dialog, showing the first bound card's bank.
		Operate.quickPayAndMoneylist("30");
		Device.settle();
		assertNotSame(before, Device.top());
		assertTrue(Device.top() instanceof BuyRechargeDialogActivity);
		assertEquals("招商银行", text("velberen_bank_name"));
	}

	// job 6: payfinish: status 1 (an order paid from the wallet) -> the game's paySuccess, status 0 -> payFail with the server's message
	@Test
	public void payfinishReportsToGame() throws Exception {
		Device.launch();
		login("player1");
		Device.tap("main_btn1");
		Device.tap("lift_info");
		// Paying from the wallet creates a paid order; payfinish with its id reports success for
		// 30, while the unknown id 42 gets the server's 订单不存在.
		Device.tap("roof_bootom_btn");
		Operate.payfinish(PlatformServer.start().lastOrderId());
		Device.settle();
		assertEquals("支付成功：30", lastToast());
		Operate.payfinish("42");
		Device.settle();
		assertEquals("支付失败：订单不存在", lastToast());
	}

	// rule: a pending (unpaid) phone-card order is asked again after 1, 2, 5, 5, 10, 10 s and 5 min, then payFail;
	// the order-status service the card flow starts stops
	@Test
	public void pendingOrderPollingEndsInFailure() throws Exception {
		Device.launch();
		login("player1");
		// One-element arrays let the anonymous callback store results the test reads afterwards.
		final long[] failAt = { 0 };
		final String[] failMsg = { null };
		Operate.payMoney(Device.top(), 1, 30, "extra", new PayCallBack() {
			public void paySuccess(String ord_id, int count) {
				fail("paid");
			}

			public void payFail(String message) {
				failMsg[0] = message;
				failAt[0] = SystemClock.uptimeMillis();
			}
		});
		Device.settle();
		Device.tap("lift_phone_card");
		Device.type("phone_kahao_edit", "1234567890123456");
		Device.type("phone_password_edit", "1234567890123456789");
		// 1 + 2 + 5 + 5 + 10 + 10 = 33 s plus 5 min gives 333 s, so payFail must arrive 333000 ms
		// to under 340000 ms after the tap; the message carries the measured time.
		long start = SystemClock.uptimeMillis();
		Device.tap("phone_bootom_btn");
		assertEquals("订单处理中", failMsg[0]);
		long took = failAt[0] - start;
		assertTrue("took " + took, took >= 333000 && took < 340000);
		// The card flow must both start and stop the order-status service.
		String service = OrderStatusService.class.getName();
		String screen = Device.screen();
		assertTrue(screen, screen.contains("started: service " + service) && screen.contains("stopped: service " + service));
	}
}
