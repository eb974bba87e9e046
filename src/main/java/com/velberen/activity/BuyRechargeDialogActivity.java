/*
 * Lets the user pay with one of the bound bank cards passed in as the "BodyList" extra, or switch
 * to another payment screen. Tapping a row changes selected, then refreshes both the top summary
 * and the list marks. pay() posts the card's bindid and the session values from Conet on a
 * background thread and stores the parsed reply in fields. It then sends a code to handler, which
 * on the main thread opens BuyActivity with the returned URL, calls Operate.payfinish, or shows a
 * toast. Back and quit both finish and report a pay-back with true.
 */
package com.velberen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberen.bean.Body;
import com.velberen.pays.Post;
import com.velberen.util.Conet;
import com.velberen.util.Operate;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付：用已绑定的银行卡支付，或者选择其他支付方式
 */
public class BuyRechargeDialogActivity extends Activity {

	private ArrayList<Body> list;
	/**
	 * Index into list of the card shown and marked; it starts at 0, so list must hold at least one
	 * card when onCreate calls showCard.
	 */
	private int selected = 0;// 选中的银行卡
	private TextView bankName, cardName, numberValue, money, moneyOld;
	private LinearLayout moneyOldLayout;
	private ListView cardListView;
	private CardAdapter adapter;
	private Button payBtn, otherBtn, quitBtn;
	private String YeeUrlbindSubmitStr = "https://api.gamepay.example/yeepayment/payment/bindSubmitOrder";
	/**
	 * Written by the worker thread in pay() and read by handler after its message arrives; Msg is
	 * reset to null for each reply that parses as JSON.
	 */
	private String bindSubmitResult, jumpUrl, orderid, Msg;
	private Dialog payDialog;

	/**
	 * Created with the activity on the main thread, so work sent from pay()'s thread runs here;
	 * every code first closes the loading dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialogDismiss();
			switch (msg.what) {
			// Code 1: the reply held a url; BuyActivity loads it and calls payfinish when it
			// closes, so this screen finishes.
			case 1:// 跳转银行支付页面
				Intent intent = new Intent(BuyRechargeDialogActivity.this, BuyActivity.class);
				intent.putExtra("url", jumpUrl);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
				finish();
				break;
			// Code 2: status 1 with an orderid and no url; the server's message is shown if
			// present, then the order id is handed on.
			case 2:// 支付成功，查询订单状态
				if (Msg != null) {
					Toast.makeText(BuyRechargeDialogActivity.this, Msg, Toast.LENGTH_SHORT).show();
				}
				Operate.payfinish(orderid);
				finish();
				break;
			// Code 3: neither a url nor a success status, but the reply carried a msg.
			case 3:// 提示信息
				Toast.makeText(BuyRechargeDialogActivity.this, Msg, Toast.LENGTH_SHORT).show();
				break;
			// Code 4: Post.getData returned null.
			case 4:// 请求失败
				Toast.makeText(BuyRechargeDialogActivity.this, "出意外，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velberen_credit_recharge);
		list = getIntent().getParcelableArrayListExtra("BodyList");
		bankName = (TextView) findViewById(R.id.velberen_bank_name);
		cardName = (TextView) findViewById(R.id.velberen_card_name);
		numberValue = (TextView) findViewById(R.id.velberen_number_value);
		money = (TextView) findViewById(R.id.clwan_credit_recharge_money);
		moneyOld = (TextView) findViewById(R.id.clwan_credit_recharge_moneyold);
		moneyOldLayout = (LinearLayout) findViewById(R.id.velberen_credit_recharge_moneydistount);
		cardListView = (ListView) findViewById(R.id.velberen_credit_listview);
		payBtn = (Button) findViewById(R.id.velberen_card_btn);
		otherBtn = (Button) findViewById(R.id.velberen_c1_btn);
		quitBtn = (Button) findViewById(R.id.velberen_buy_quit);

		// 支付金额（打折时显示原价）
		money.setText(Conet.mMoney + "元");
		moneyOld.setText(Conet.money + "元");
		if (Conet.mMoney == Conet.money) {
			moneyOldLayout.setVisibility(View.GONE);
		}

		adapter = new CardAdapter();
		cardListView.setAdapter(adapter);
		showCard();
		// Selecting a row moves selected, redraws the summary and rebinds the list so the filled
		// mark follows the tap.
		cardListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				selected = index;
				showCard();
				adapter.notifyDataSetChanged();
			}
		});

		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		// 其他支付方式
		otherBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens BuyRechargeActivity for other payment methods and closes this screen.
				Intent intent = new Intent(BuyRechargeDialogActivity.this, BuyRechargeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		quitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit as the back key: finish, then report a pay-back with true.
				finish();
				Operate.loadPayBackLinstener.isPayBack(true);
			}
		});
	}

	/**
	 * 显示选中的银行卡
	 */
	private void showCard() {
		// Reads list at selected; an empty list throws here.
		Body body = list.get(selected);
		bankName.setText(body.getCard_name());
		cardName.setText(body.getCard_type());
		numberValue.setText(getString(R.string.velberen_shortcut_Tailnumber) + body.getCard_last());
	}

	/**
	 * 用选中的银行卡支付
	 */
	private void pay() {
		// Shows the loading dialog before the request; every handler code dismisses it.
		dialogShow();
		// Fields come from the selected card and the session values in Conet (user id, ip, device
		// id, game, server, phone); cash is Conet.money, the amount in the original-price row.
		final NameValuePair[] bind_orderInfo = {
				new NameValuePair("bindid", list.get(selected).getBindid()),
				new NameValuePair("identity_id", Conet.uid),
				new NameValuePair("user_ip", Conet.ip),
				new NameValuePair("terminalid", Conet.imei),
				new NameValuePair("cash", Conet.money + ""),
				new NameValuePair("game_id", Conet.gid),
				new NameValuePair("server_id", Conet.sid + ""),
				new NameValuePair("extra", Conet.extra),
				new NameValuePair("to_username", Conet.userName),
				new NameValuePair("phone", Conet.phone),
				new NameValuePair("device", "android")
			};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking network call, which is why pay() runs it on its own thread.
				bindSubmitResult = Post.getData(YeeUrlbindSubmitStr, bind_orderInfo);
				if (bindSubmitResult != null) {
					try {
						JSONObject obj = new JSONObject(bindSubmitResult);
						Msg = null;
						if (obj.has("msg")) {
							Msg = obj.getString("msg");
						}
						// A url takes precedence over status, so a reply holding both opens the
						// bank page with code 1.
						if (obj.has("url")) {
							jumpUrl = obj.getString("url");
							if (obj.has("orderid")) {
								orderid = obj.getString("orderid");
							}
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else if (obj.has("status") && obj.getInt("status") == 1
								&& obj.has("orderid")) {
							orderid = obj.getString("orderid");
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} else if (Msg != null) {
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged; no message is sent to
						// handler.
						e.printStackTrace();
					}
				} else {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes and reports a pay-back like the quit button, and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Operate.loadPayBackLinstener.isPayBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 支付时展示窗口
	 */
	private void dialogShow() {
		// A new dialog is built on each call; dialogDismiss closes only the one held in payDialog.
		payDialog = new Dialog(BuyRechargeDialogActivity.this, R.style.velberen_myDialogTheme);
		payDialog.setContentView(R.layout.velberen_load_dialog);
		payDialog.getWindow().setGravity(Gravity.CENTER);
		payDialog.show();
	}

	/**
	 * 支付后关闭窗口
	 */
	private void dialogDismiss() {
		if (payDialog != null) {
			payDialog.dismiss();
		}
	}

	/**
	 * 已绑定银行卡列表
	 */
	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given; every call rebinds the texts and the
			// mark, so a reused row never keeps a stale mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(BuyRechargeDialogActivity.this).inflate(
						R.layout.velberen_credit_popwin_item, parent, false);
			}
			Body body = list.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.popwin_img);
			((TextView) convertView.findViewById(R.id.velberen_bank_name_item)).setText(body.getCard_name());
			((TextView) convertView.findViewById(R.id.velberen_card_name_item)).setText(body.getCard_type());
			((TextView) convertView.findViewById(R.id.velberen_number_value_item)).setText(
					getString(R.string.velberen_shortcut_Tailnumber) + body.getCard_last());
			// Filled mark for the selected card, empty mark for the rest.
			if (position == selected) {
				img.setImageResource(R.drawable.velberen_dialog_yuan_down);
			} else {
				img.setImageResource(R.drawable.velberen_dialog_yuan_up);
			}
			return convertView;
		}
	}
}
