/*
 * Drives the in-game payment screen end to end under Robolectric. Each test logs in as a seeded
 * player, opens the 30-unit game payment, then taps, types and picks widgets by id name through
 * Device. It then checks texts, visibility, the top activity, toasts and what the PlatformServer
 * recorded. The static helpers read widget state and the toast list, while payAndLeave and card
 * bundle steps the bank and card flows repeat. Where a flow completes only once an order counts as
 * paid, the test turns answerPaidForTest on around the one tap and off again in a finally block,
 * so the switch does not leak into later steps or tests.
 */
package com.velberen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	// 登录后点游戏的支付（30元）
	static PlatformServer pay(String user) throws Exception {
		// Logs in with the shared password and taps main_btn1, which opens the game's payment: the
		// recharge screen for player1, the bound-card dialog for player2, as the tests show. The
		// server is fetched only afterwards and returned so callers can read the orders, forms and
		// wallets it holds.
		Device.launch();
		Device.type("name_edit", user);
		Device.type("password_edit", "abc123");
		Device.tap("load");
		Device.tap("main_btn1");
		return PlatformServer.start();
	}

	static String text(String id) {
		// The unchecked cast means an id naming a non-TextView fails with ClassCastException
		// rather than with a wrong assertion.
		return ((TextView) Device.find(id)).getText().toString();
	}

	static boolean shown(int id) {
		// Looks only in the top activity; a missing view counts as not shown instead of failing,
		// and isShown also needs every ancestor to be visible.
		View v = Device.top().findViewById(id);
		return v != null && v.isShown();
	}

	static String top() {
		return Device.top().getClass().getSimpleName();
	}

	static String lastToast() {
		// Takes the newest toast; with no toasts yet, get(-1) throws IndexOutOfBoundsException.
		return Device.toasts().get(Device.toasts().size() - 1);
	}

	static int toasts(String s) {
		// Counts exact matches over every toast so far, so the same message from separate flows
		// adds up.
		return Collections.frequency(Device.toasts(), s);
	}

	// 左侧各行打开其页；价格、折扣图、优惠券行；人工充值显示提示
	@Test
	public void leftRowsOpenTheirPages() throws Exception {
		pay("player1");
		// rows[i] pairs with edits[i]: each left row must make its page's input field findable, so
		// both arrays must keep the same length and order.
		String[] rows = { "lift_zhifubao", "lift_caifutong", "lift_card", "lift_xinyong_card", "lift_phone_card", "lift_game_card" };
		String[] edits = { "zhifubao_phone_edit", "caifutong_phone_edit", "clwan_debitcard_num", "credit_kahao_edit", "phone_kahao_edit", "game_kahao_edit" };
		for (int i = 0; i < rows.length; i++) {
			Device.tap(rows[i]);
			Device.find(edits[i]);
		}
		// The default method shows the discounted price: 30 at the eight_fold image gives 24 (30 ×
		// 0.8), with the old 30 beside it and 300 of the currency as the goods.
		assertEquals("24元", text("info_value"));
		assertEquals("30元", text("info_value_old_money"));
		assertEquals("300", text("info_goods"));
		assertEquals("元宝", text("info_goods_name"));
		assertEquals(R.drawable.eight_fold, shadowOf(Device.find("leid_info_fold_image").getBackground()).getCreatedFromResId());
		assertFalse(shown(R.id.velberen_info_coupons_layout));
		// The lift_info row shows the full 30 with 3 as gift money and hides the discount image,
		// and its coupon row stays hidden on the default page.
		Device.tap("lift_info");
		assertEquals("30元", text("info_value"));
		assertEquals("3元", text("velberen_gift_money"));
		assertFalse(shown(R.id.leid_info_fold_image));
		// Manual recharge pays nothing and only shows the contact text.
		Device.tap("lift_person");
		assertEquals("人工充值请联系客服QQ：100000000", text("velberen_manz_cheap_text"));
	}

	// 折扣面板开合；“充值乐币”；返回键、返回按钮报 isPayBack(true)
	@Test
	public void topBar() throws Exception {
		pay("player1");
		assertEquals("充值享8折优惠，满100元享7折", text("velberen_money_discount_listtext"));
		// The panel starts open, so the first tap hides it and the second shows it again;
		// switching to lift_card then closes it.
		Device.tap("velberen_g_buy_recharge_discount_list");
		assertFalse(shown(R.id.layout_discount_layout));
		Device.tap("velberen_g_buy_recharge_discount_list");
		assertTrue(shown(R.id.layout_discount_layout));
		Device.tap("lift_card");
		assertFalse(shown(R.id.layout_discount_layout));
		Device.tap("velberen_g_buy_recharge_text_rechargelebi");
		assertEquals("PlatformCoinActivity", top());
		// The first back leaves PlatformCoinActivity and the second leaves the payment screen,
		// which reports a return to the game.
		Device.back();
		Device.back();
		assertEquals("MainActivity", top());
		Device.tap("main_btn1");
		Device.tap("back");
		// One return report comes from the back key and one from the back button, hence exactly
		// two.
		assertEquals(2, toasts("支付界面返回：true"));
	}

	// 支付宝：订单回复交给支付宝；未付款关界面，付款（测试开关）时查询订单，游戏收到成功
	@Test
	public void alipay() throws Exception {
		pay("player1");
		// Without the paid switch the PayTask answer counts as cancelled: the screen closes to
		// MainActivity and the game hears a cancel.
		Device.tap("zhifubao_bootom_btn");
		assertEquals("MainActivity", top());
		assertEquals("用户取消支付", lastToast());
		// Both switches are needed: PayTask must report paid and the server's order query must
		// find the order paid before the game hears success.
		PayTask.answerPaidForTest(true);
		PlatformServer.answerPaidForTest(true);
		try {
			Device.tap("main_btn1");
			Device.tap("zhifubao_bootom_btn");
		} finally {
			PayTask.answerPaidForTest(false);
			PlatformServer.answerPaidForTest(false);
		}
		// The success toast carries the order amount, 30.
		assertEquals("支付成功：30", lastToast());
	}

	// 储蓄卡、信用卡：回复打开支付页（地址、订单号），离开时查询订单
	@Test
	public void bankCards() throws Exception {
		PlatformServer server = pay("player1");
		Device.tap("lift_card");
		// Each card page takes a typed card number, and its submit button opens the bank pay page
		// handled by payAndLeave.
		Device.type("clwan_debitcard_num", "6222020200001234567");
		Device.tap("debitcard_bootom_btn");
		payAndLeave(server);
		Device.tap("main_btn1");
		Device.tap("lift_xinyong_card");
		Device.type("credit_kahao_edit", "4512345678901234");
		Device.tap("credit_bootom_btn");
		payAndLeave(server);
		// One success per card, so two in all.
		assertEquals(2, toasts("支付成功：30"));
	}

	// 支付页显示订单的地址；订单付款（测试开关）后离开
	static void payAndLeave(PlatformServer server) throws Exception {
		// The URL is built from the order id the server issued last, so this proves the page
		// opened for the order just created, not an earlier one.
		String url = "http://api.gamepay.example/yeepay/pay?orderid=" + server.lastOrderId();
		assertEquals(url, shadowOf((WebView) Device.find("webview")).getLastLoadedUrl());
		// The order query runs on leaving, so the switch must be on during back; finally turns it
		// off even if back throws.
		PlatformServer.answerPaidForTest(true);
		try {
			Device.back();
		} finally {
			PlatformServer.answerPaidForTest(false);
		}
	}

	// 手机卡：弹窗改标签和方式；发出所填手机号；状态 1 只提示、查询、报成功一次（测试开关）
	@Test
	public void phoneCard() throws Exception {
		PlatformServer server = pay("player1");
		Device.tap("lift_phone_card");
		// Picking row 1 in the operator popup sets the label to 中国联通 and the face value to 20元;
		// row 3 in the value popup gives 100元.
		Device.tap("phone_yunying_rel");
		Device.pick("value_listview", 1);
		assertEquals("中国联通", text("phone_yunying_tv"));
		assertEquals("20元", text("phone_value_tv"));
		Device.tap("phone_value_rel");
		Device.pick("value_listview", 3);
		assertEquals("100元", text("phone_value_tv"));
		Device.type("phone_kahao_edit", "1234567890123456");
		Device.type("phone_password_edit", "1234567890123456789");
		Device.type("phone_pEdit", "13900001111");
		// Submitting with the switch on makes the status query that follows the submit find the
		// order paid.
		PlatformServer.answerPaidForTest(true);
		try {
			Device.tap("phone_bootom_btn");
		} finally {
			PlatformServer.answerPaidForTest(false);
		}
		// The operator choice reaches the server as the way UNICOM, and the phone field is sent as
		// typed.
		assertEquals("UNICOM", server.lastForm("/payment/mPay").get("way"));
		assertEquals("13900001111", server.lastForm("/payment/mPay").get("phone"));
		// On the status 1 path, 提交成功 appears once, the order status query uses the id of the order
		// just made, success is reported once, and no failure toast appears at all.
		assertEquals(1, toasts("提交成功"));
		assertEquals(server.lastOrderId(), server.lastForm("/payment/orderStatus").get("orderid"));
		assertEquals(1, toasts("支付成功：30"));
		assertFalse(Device.toasts().toString().contains("支付失败"));
	}

	// 游戏卡：不开手机卡页也发盛大卡方式；弹窗换卡种面额
	@Test
	public void gameCard() throws Exception {
		PlatformServer server = pay("player1");
		Device.tap("lift_game_card");
		// Without visiting the phone-card page the game card still sends the way SNDACARD, and the
		// server's refusal reaches the game as a failure with its reason.
		Device.type("game_kahao_edit", "8888888888");
		Device.type("game_password_edit", "666666");
		Device.tap("game_bootom_btn");
		assertEquals("SNDACARD", server.lastForm("/payment/mPay").get("way"));
		assertEquals("支付失败：卡面额不足", lastToast());
		Device.tap("main_btn1");
		Device.tap("lift_game_card");
		// Row 1 in the card-type popup gives 骏网一卡通 at 5元, row 1 in the value popup 10元, and the
		// next submit sends JUNNET.
		Device.tap("game_yunying_rel");
		Device.pick("value_listview", 1);
		assertEquals("骏网一卡通", text("game_yunying_tv"));
		assertEquals("5元", text("game_value_tv"));
		Device.tap("game_value_rel");
		Device.pick("value_listview", 1);
		assertEquals("10元", text("game_value_tv"));
		Device.type("game_kahao_edit", "8888888888");
		Device.type("game_password_edit", "666666");
		Device.tap("game_bootom_btn");
		assertEquals("JUNNET", server.lastForm("/payment/mPay").get("way"));
	}

	// 卡号卡密规则（手机卡 10/10，游戏卡 8/6）；服务器拒绝时提示
	@Test
	public void cardRules() throws Exception {
		PlatformServer server = pay("player1");
		Device.tap("lift_phone_card");
		// Phone cards need a 10-character number and password: a 9-digit number fails first, then
		// a 9-digit password, and with both at 10 the server is reached and refuses.
		card("phone", "123456789", "1234567890", "卡号不符合规则，请检查");
		card("phone", "1234567890", "123456789", "卡密不符合规则，请检查");
		card("phone", "1234567890", "1234567890", "卡号或密码错误");
		Device.tap("lift_game_card");
		// Game cards need 8 and 6: a 7-digit number and then a 5-digit password fail locally
		// before the server refusal.
		card("game", "1234567", "123456", "卡号不符合规则，请检查");
		card("game", "12345678", "12345", "卡密不符合规则，请检查");
		card("game", "12345678", "123456", "卡号或密码错误");
		// No order id is recorded over all six submits, and the recharge screen stays on top.
		assertNull(server.lastOrderId());
		assertEquals("BuyRechargeActivity", top());
	}

	static void card(String page, String sn, String pass, String toast) {
		// Ids are built from the page prefix, so page must be "phone" or "game".
		Device.type(page + "_kahao_edit", sn);
		Device.type(page + "_password_edit", pass);
		Device.tap(page + "_bootom_btn");
		assertEquals(toast, lastToast());
	}

	// 平台币：钱包付（勾不勾优惠券），不够时去充值
	@Test
	public void platformCoins() throws Exception {
		PlatformServer server = pay("player1");
		Device.tap("lift_info");
		// Paying by coins with the gift box ticked leaves 473, reports 支付成功 and closes the screen.
		Device.tap("velberen_gift_check");
		Device.tap("roof_bootom_btn");
		assertEquals(473, server.wallet("player1"));
		assertEquals("支付成功", lastToast());
		assertEquals("MainActivity", top());
		Device.tap("main_btn1");
		Device.tap("lift_info");
		Device.tap("roof_bootom_btn");
		// Paying again unticked drops the wallet from 473 to 443, the full 30 price.
		assertEquals(443, server.wallet("player1"));
		pay("player2");
		// player2 first gets the bound-card dialog; velberen_c1_btn moves on to the recharge
		// screen.
		Device.tap("velberen_c1_btn");
		Device.tap("lift_info");
		// With only 5 coins against the 30 price, the button reads 充值 and leads to
		// PlatformCoinActivity instead of paying, so the wallet stays at 5.
		assertEquals("充值", text("roof_bootom_btn"));
		Device.tap("roof_bootom_btn");
		assertEquals("PlatformCoinActivity", top());
		assertEquals(5, server.wallet("player2"));
	}

	// 绑卡弹窗：所选卡付款（测试开关）或去支付页；其他方式；返回
	@Test
	public void boundCardDialog() throws Exception {
		PlatformServer server = pay("player2");
		// The dialog shows the discounted 24 with the old 30 beside it.
		assertEquals("24元", text("clwan_credit_recharge_money"));
		assertEquals("30元", text("clwan_credit_recharge_moneyold"));
		// The first bound card is preselected.
		assertEquals("招商银行储蓄卡尾号1234", card());
		PlatformServer.answerPaidForTest(true);
		try {
			Device.tap("velberen_card_btn");
		} finally {
			PlatformServer.answerPaidForTest(false);
		}
		assertEquals("支付成功：30", lastToast());
		Device.tap("main_btn1");
		// 其他方式 (velberen_c1_btn) opens the recharge screen.
		Device.tap("velberen_c1_btn");
		assertEquals("BuyRechargeActivity", top());
		Device.back();
		Device.tap("main_btn1");
		Device.tap("velberen_buy_quit");
		assertEquals("MainActivity", top());
		// The two return reports come from the back key on the recharge screen and from the
		// dialog's quit button.
		assertEquals(2, toasts("支付界面返回：true"));
		Device.tap("main_btn1");
		// Row 1 of the card list selects the second bound card, which is paid through the bank pay
		// page rather than at once.
		Device.pick("velberen_credit_listview", 1);
		assertEquals("中国银行信用卡尾号5678", card());
		Device.tap("velberen_card_btn");
		payAndLeave(server);
		assertEquals(2, toasts("支付成功：30"));
	}

	static String card() {
		// Joins bank, card type and tail-number texts into one string to compare the selected
		// card.
		return text("velberen_bank_name") + text("velberen_card_name") + text("velberen_number_value");
	}
}
