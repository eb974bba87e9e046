package com.velberen.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.velberen.activity.BuyActivity;
import com.velberen.activity.BuyRechargeActivity;
import com.velberen.activity.BuyRechargeDialogActivity;
import com.velberen.activity.R;
import com.velberen.pays.OrderStatusService;

import java.lang.reflect.Field;
import java.util.Map;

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

	// the order-status service is among the device's running services
	static boolean serviceRunning() throws Exception {
		Field f = Device.class.getDeclaredField("services");
		f.setAccessible(true);
		return ((Map<?, ?>) f.get(null)).containsKey(OrderStatusService.class.getName());
	}

	// job 1: the launcher's init gets the game info and opens the login; an unknown game reports init(false)
	@Test
	public void initFromLauncher() throws Exception {
		Activity main = Device.launch();
		assertTrue(Device.toasts().contains("初始化成功"));
		assertEquals("元宝", Conet.gameInfor.getCurrency());
		assertNotNull(Device.find("load"));
		Operate.init(main, "9999", main.getPackageName(), main.getClass().getName(), Operate.backListener, Operate.loadPayBackLinstener);
		Device.settle();
		assertTrue(Device.toasts().contains("初始化失败"));
	}

	// job 3: payMoney (both forms) loads wallet, coupons, rebates and cards, then opens the screen the cards decide
	@Test
	public void payMoneyOpensRechargeScreen() throws Exception {
		Device.launch();
		login("player1");
		Device.tap("main_btn1");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(loading.findViewById(R.id.velberen_rechar_dialog_rel1));
		assertFalse(loading.isShowing());
		assertTrue(Device.top() instanceof BuyRechargeActivity);
		assertEquals("500", text("float_window_money"));
		assertEquals("24元", text("info_value"));
		assertEquals("20", Conet.coupon);
		assertEquals("3", Conet.platAvailableMoney);
		Device.launch();
		login("player2");
		Operate.payMoney(Device.top(), 1, 30, "extra");
		Device.settle();
		assertTrue(Device.top() instanceof BuyRechargeDialogActivity);
		assertEquals("招商银行", text("velberen_bank_name"));
		assertEquals("24元", text("clwan_credit_recharge_money"));
	}

	// rule: rebate ranges 1..99 -> 80%, 100..10000 -> 70%, outside -> full price; the price is rounded up
	@Test
	public void rebateRangesAndDiscountedPrice() throws Exception {
		Device.launch();
		login("player1");
		int[][] cases = { { 13, 11 }, { 99, 80 }, { 100, 70 }, { 10001, 10001 } };
		for (int[] c : cases) {
			Operate.payMoney(Device.top(), 1, c[0], "extra");
			Device.settle();
			assertEquals(c[1], Conet.mMoney);
			assertEquals(c[1] + "元", text("info_value"));
		}
		assertEquals(10, Conet.mReDiscount);
	}

	// job 5: quickPay / quickPayAndMoneylist after a payMoney: bound cards -> card dialog, none -> recharge screen
	@Test
	public void quickPayChoosesScreenByBoundCards() throws Exception {
		Device.launch();
		login("player1");
		Device.tap("main_btn1");
		Activity before = Device.top();
		Operate.quickPay();
		Device.settle();
		assertNotSame(before, Device.top());
		assertTrue(Device.top() instanceof BuyRechargeActivity);
		Device.launch();
		login("player2");
		Device.tap("main_btn1");
		before = Device.top();
		Operate.quickPay();
		Device.settle();
		assertNotSame(before, Device.top());
		assertTrue(Device.top() instanceof BuyRechargeDialogActivity);
		before = Device.top();
		Operate.quickPayAndMoneylist("30");
		Device.settle();
		assertNotSame(before, Device.top());
		assertTrue(Device.top() instanceof BuyRechargeDialogActivity);
		assertEquals("招商银行", text("velberen_bank_name"));
	}

	// job 6: payfinish: status 1 -> the game's paySuccess, status 0 -> payFail with the server's message
	@Test
	public void payfinishReportsToGame() throws Exception {
		Device.launch();
		login("player2");
		Device.tap("main_btn1");
		Device.tap("velberen_card_btn");
		assertEquals(1, PlatformServer.start().orderState(PlatformServer.start().lastOrderId()));
		assertTrue(Device.toasts().contains("支付成功：30"));
		Operate.payfinish("42");
		Device.settle();
		assertTrue(Device.toasts().contains("支付失败：订单不存在"));
	}

	// rule: a pending order is asked again after 1, 2, 5, 5, 10, 10 s and 5 min, then payFail; the service stops
	@Test
	public void pendingOrderPollingEndsInFailure() throws Exception {
		Device.launch();
		login("player1");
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
		Device.tap("lift_card");
		Device.type("clwan_debitcard_num", "6222020000000000000");
		Device.tap("debitcard_bootom_btn");
		assertTrue(Device.top() instanceof BuyActivity);
		// started as the card flow does (BuyRechargeActivity case 13)
		Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(Device.top().getPackageName())
				.putExtra("orderid", PlatformServer.start().lastOrderId());
		Device.top().startService(Operate.startServiceIntent);
		long start = SystemClock.uptimeMillis();
		Device.settle();
		assertEquals("订单处理中", failMsg[0]);
		long took = failAt[0] - start;
		assertTrue("took " + took, took >= 333000 && took < 340000);
		assertFalse(serviceRunning());
	}

	// job 6: the phone-card flow's service polls its order until paid, the game hears paySuccess, the service stops
	@Test
	public void cardFlowServiceStopsWhenPaid() throws Exception {
		Device.launch();
		login("player1");
		Device.tap("main_btn1");
		Device.tap("lift_phone_card");
		Device.type("phone_kahao_edit", "1234567890123456");
		Device.type("phone_password_edit", "1234567890123456789");
		Device.tap("phone_bootom_btn");
		assertEquals(1, PlatformServer.start().orderState(PlatformServer.start().lastOrderId()));
		assertTrue(Device.toasts().contains("支付成功：30"));
		assertFalse(serviceRunning());
		assertNull(Operate.startServiceIntent);
	}
}
