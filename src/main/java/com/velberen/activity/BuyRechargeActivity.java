/*
 * Lets the player pay for a game order by one of several ways. Tapping a left menu row inflates
 * that way's form into the right-hand frame. The form's bottom button builds request parameters
 * from the static session values in Conet plus the form's inputs. Post.getData sends each request
 * on a new worker thread, which stores the reply in fields such as Msg, jumpUrl or orderid and
 * then posts a numeric code to the handler. The handler runs on the UI thread: it dismisses the
 * loading dialog, then shows a toast, opens BuyActivity, starts the ALIPAY payment, starts a
 * service or finishes. A form's init method must run before its button reads that form's fields.
 */
package com.velberen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.velberen.adapter.DialogViewAdapter;
import com.velberen.bean.Body;
import com.velberen.bean.PayInfobean;
import com.velberen.bean.User;
import com.velberen.biz.UserDao;
import com.velberen.floatwindow.activity.PlatformCoinActivity;
import com.velberen.pays.Alipay;
import com.velberen.pays.Payalipay;
import com.velberen.pays.Post;
import com.velberen.util.Conet;
import com.velberen.util.Operate;
import com.velberen.util.Util;
import com.velberen.util.payAlipayCallback;
import com.velberen.yeepay.nonbankcard.NonBankcardService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyRechargeActivity extends Activity implements
		OnClickListener, OnFocusChangeListener, OnCheckedChangeListener {

	/**
	 * Input fields of the forms. Each is rebound when its form is inflated, so a field keeps
	 * pointing at a removed form's view until that form is shown again.
	 */
	EditText zhifubao_phone_edit,caifutong_phone_edit,
			clwan_debitcard_num, credit_kahao_edit,game_kahao_edit,game_password_edit;
	EditText phone_kahao_edit,phone_password_edit,phone_pEdit,game_phonenumber_edit;
	String[] dialogValues = {"20元","30元","50元","100元","200元","500元"};
	/**
	 * Position of the chosen face value in the value dialog. The carrier dialog's pick also
	 * overwrites it, and it is reset to 0 whenever the phone or game card form opens.
	 */
	int index = 0;
	/**
	 * Position of the chosen carrier or game card type. It indexes Conet.CARRIEROPERATOR or
	 * Conet.GAMECARD to find the face-value array in phoneMap or gameMap.
	 */
	int yunYindex = 0; 
	private TextView infoGoods, info_goods_name, info_value,
					 info_value_old_money,tipstext,
					 accountShow,accountMoney,
					 Pay_toUserName,Pay_platform_Money;
	TextView back,
			 game_value_tv,game_yunying_tv,
			 phone_value_tv,phone_yunying_tv;
	private RelativeLayout balance_touxiang,oldMoneylayout ;
	private LinearLayout couponlayout;
	Dialog rechargDialog,dialog;
	Map<String, String> map = new HashMap<String, String>();
	private ScrollView lift_scrollview;
	private LinearLayout balance ,lift_zhifubao,lift_caifutong,
            lift_card,lift_xinyong_card,lift_phone_card,
            lift_game_card,lift_info,lift_person;
	Payalipay alipay;
	private String orderid;
	/**
	 * Id of the menu label that belongs to the shown form. Each form's init sets it, and
	 * left_onclick reads it before switching forms.
	 */
	private int textViewId;

	Display d;
	WindowManager m;
	/**
	 * Root of the form currently shown in the right frame. infoInit and the form init methods look
	 * up their child views inside it, so it must be inflated first.
	 */
	private ViewGroup view;
	private FrameLayout right_frameLayout;
	/**
	 * Raw replies, messages and the target URL are written by worker threads and read by the
	 * handler once the matching code arrives. The URL strings are the request endpoints.
	 */
	private String alipayResult,Msg,YiPayResult,platformResult,jumpUrl,
			       AlipayUrlStr = "https://api.gamepay.example/payment/mPay",
			       YeeUrlStr = "https://api.gamepay.example/yeepayment/payment/wapSubmitOrder",
			       YeeUrlbindSubmitStr = "https://api.gamepay.example/yeepayment/payment/bindSubmitOrder",
			       YeeUrlBindStr = "https://api.gamepay.example/yeepayment/payment/bindList",
			       YiCardPayResult,
			       YeeCardUrlStr = "https://api.gamepay.example/payment/mPay",
			       YiPayBindResult,
			       platform_payUrlStr = "https://api.gamepay.example/payment/mPay",
			       platformPayResult,
		           platformCardUrl = "https://api.gamepay.example/wallet/mMoney",
		           game_card_carrieroperator,
                   phone_card_carrieroperator,
                   game_phone_string,
                   phone_string;
	/**
	 * Order id from the bank card replies, passed to BuyActivity by codes 3 and 7. The card flows
	 * use the separate orderid field instead.
	 */
	public String orderId;
	private int phone_card_value,game_card_value;
	Alipay alipayWay;
	PayInfobean paybean;
	/**
	 * Id of the selected left menu row. It starts at the ALIPAY row to match the form that init
	 * shows.
	 */
	private int lift_id;
	private ImageView discountImage;
	/**
	 * Static callback set in init. Any call to it closes the current instance, whatever status is
	 * passed.
	 */
	public static payAlipayCallback payAlipayBACK;
	private Button btnRoof,discountlistBtn;
	private TextView mRechargeLebi;
	private RelativeLayout discountlayout;
	private TextView discountlist,mTextDiscount;
	NameValuePair[] photoorderInfo;
	User user;
	private NonBankcardService cardService;
	private LinearLayout platc1wanLayout;
	private CheckBox checkBox_platGift_money;
	private TextView Platc1wan_gift_money;
	private int isUsePlatMoney = 0;//默认0为不使用
	/**
	 * Value sent as the iscoupon parameter of the wallet payment: "0" while the coupon box is
	 * unchecked, otherwise the available coupon amount.
	 */
	private String isUseMoney = "0";
	private ArrayList<Body> list = new ArrayList<Body>();
	private ViewStub viewStub;
	/**
	 * Tracks the discount panel: 1 while shown, 0 while hidden. onClick toggles on it, and
	 * switching forms or handler code 14 set it to 0.
	 */
	private int flag = 1;
	UserDao userDao;
	/**
	 * Maps a carrier or game card display name to its array of face-value strings. The keys must
	 * equal the entries of Conet.CARRIEROPERATOR and Conet.GAMECARD, because the dialogs look
	 * values up by those strings and index the result.
	 */
	Map<String,String[]> phoneMap;
	Map<String,String[]>gameMap;
	
	/**
	 * Receives the result codes posted by the worker threads. It is created along with the
	 * activity, so it runs on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every code closes the loading dialog first, including code 10 from the balance
			// refresh.
			dialogDismiss();
			switch (msg.what) {
			case 1: // 支付宝;
					try {
						// Code 1 means the order request passed the status check. The stored reply
						// is parsed again and copied key by key into paybean; any key missing from
						// the reply leaves the earlier paybean value in place.
						JSONObject obj = new JSONObject(alipayResult);
						// A reply without a result key counts as success.
						boolean result = true;
						if (obj.has("result")) 
							result = obj.getBoolean("result");
						if (result) {
							if (obj.has("orderid")) 
								paybean.setOrderid(obj.getString("orderid"));
							if (obj.has("to_username")) 
								paybean.setTo_username(obj.getString("to_username"));
							if (obj.has("to_uid")) 
								paybean.setTo_uid(obj.getString("to_uid"));
							if (obj.has("cash")) 
								paybean.setCash(obj.getDouble("cash"));
							if (obj.has("amount")) 
								paybean.setAmount(obj.getInt("amount"));
							if (obj.has("game_id")) 
								paybean.setGame_id(obj.getString("game_id"));
							if (obj.has("game_name")) 
								paybean.setGame_name(obj.getString("game_name"));
							if (obj.has("server_id")) 
								paybean.setServer_id(obj.getInt("server_id"));
							if (obj.has("server_name")) 
								paybean.setServer_name(obj.getString("server_name"));
							if (obj.has("rolename")) 
								paybean.setRolename(obj.getString("rolename"));
							if (obj.has("way")) 
								paybean.setWay(obj.getString("way"));
							if (obj.has("way_name")) 
								paybean.setWay_name(obj.getString("way_name"));
							if (obj.has("currency")) 
								paybean.setCurrency(obj.getString("currency"));
							if (obj.has("sn")) 
								paybean.setSn(obj.getString("sn"));
							if (obj.has("pass")) 
								paybean.setPass(obj.getString("pass"));
							if (obj.has("msg")) 
								paybean.setMsg(obj.getString("msg"));
							if (obj.has("phone")) 
								paybean.setPhone(obj.getString("phone"));
							if (obj.has("notify_url")) 
								paybean.setNotify_url(obj.getString("notify_url"));
							if (obj.has("partner")) 
								paybean.setPartner(obj.getString("partner"));
							if (obj.has("seller_id")) 
								paybean.setSeller_id(obj.getString("seller_id"));
							if (obj.has("show_url")) 
								paybean.setShowurl(obj.getString("show_url"));
							// An empty subject is built from game name, server name, a fixed
							// label, amount and currency. For example, game A, server S1, amount
							// 100 and currency gold give A, S1, the label, then 100gold. A missing
							// subject key leaves the earlier value.
							if (obj.has("subject")) {
								if (obj.getString("subject").equals("")) {
									paybean.setSubject(paybean.getGame_name()
											+ paybean.getServer_name() +"充值"
											+ paybean.getAmount() + paybean.getCurrency());
								} else {
									paybean.setSubject(obj.getString("subject"));
								}
							}
							// An empty body becomes "nothing", so the payment call never receives
							// an empty body from this step.
							if (obj.has("body")) {
								if (obj.getString("body").equals("")) {
									paybean.setBody("nothing");
								} else {
									paybean.setBody(obj.getString("body"));
								}
							}
							// The money key, not cash, supplies the amount handed to the payment
							// call as discountMoney.
							if (obj.has("money")) 
								paybean.setDiscountMoney(obj.getDouble("money"));
							    // Starts the payment with this activity as context and the values
							    // gathered above.
							    alipayWay.Alipay(
										BuyRechargeActivity.this, paybean.getPartner(),
										paybean.getNotify_url(), paybean.getOrderid(),
										paybean.getSeller_id(), paybean.getShowurl(),
										paybean.getSubject(), paybean.getBody(),
										paybean.getDiscountMoney());
						} else {
							// A false result shows the server message. If msg is absent, getString
							// throws and the catch only logs, so nothing is shown.
							Msg = obj.getString("msg");
							Toast.makeText(BuyRechargeActivity.this, Msg, 1000)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			case 2: // 失败
					Toast.makeText(BuyRechargeActivity.this, "出意外，请重试", 1000)
							.show();
					break;
			// Codes 3 and 7 set the user state to 1, open BuyActivity with the returned URL and
			// order id, and close this screen.
			case 3: // 银行卡支付跳转
					user.setState(1);
					Intent credit_intent = new Intent(
							BuyRechargeActivity.this, BuyActivity.class);
					credit_intent.putExtra("url", jumpUrl);
					credit_intent.putExtra("orderid", orderId);
					startActivity(credit_intent);
					finish();
					break;
			case 4: // 请求失败
					Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
					finish();
					break;
			// Code 5 shows the server message and keeps the screen open for another try. Codes 4
			// and 6 show a message and close it.
			case 5: // 请求失败提示
					Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
					break;
			case 6: // 出意外；
					Toast.makeText(BuyRechargeActivity.this, "粗意外啦", 1000)
							.show();
					finish();
					break;
			case 7:
					user.setState(1);
					Intent intent = new Intent(
							BuyRechargeActivity.this, BuyActivity.class);
					intent.putExtra("url", jumpUrl);
					intent.putExtra("orderid", orderId);
					startActivity(intent);
					finish();
					break;
			// Code 10 carries the wallet balance string in msg.obj.
			case 10:// 平台币获取
					Pay_platform_Money.setText(msg.obj.toString()+"");
						break;
			// Code 11 opens the URL without an order id and, unlike codes 3 and 7, leaves this
			// screen open.
			case 11:
					Intent credit_url = new Intent(
							BuyRechargeActivity.this,
							BuyActivity.class);
					credit_url.putExtra("url", jumpUrl);
					startActivity(credit_url);
					break;
			case 12:
					Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
					// Code 12 passes the card order id to Operate.payfinish before closing.
					Operate.payfinish(orderid);
					finish();
					break;
			case 13:// 充值卡
					Toast.makeText(BuyRechargeActivity.this, Msg, 1000).show();
					// Code 13 keeps the service intent in Operate.startServiceIntent and limits it
					// to this app's package, so it resolves only to a component here. The card
					// order id is passed as an extra.
					Operate.startServiceIntent = new Intent(
								"com.test.intentservice");
					Operate.startServiceIntent.setPackage(getPackageName());
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					Operate.startServiceIntent.putExtras(bundle);
					startService(Operate.startServiceIntent);
					finish();
					break;
			case 14:
					// Code 14 collapses the discount panel the same way left_onclick does.
					discountlayout.setVisibility(View.GONE);
					flag = 0;
					discountlistBtn.setBackgroundResource(R.drawable.velberen_money_list_up);
			}
		}
	};
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velberen_g_buy_recharge);
		// The lookup maps are filled before init, because the card forms and their dialogs read
		// them.
		phoneMap = new HashMap<String,String[]>();
		gameMap = new HashMap<String,String[]>();
		phoneMap.put("神州行", Conet.ZGYDVALUES);
		phoneMap.put("中国联通",  Conet.ZGLTVALUES);
		phoneMap.put("中国电信", Conet.ZGDXVALUES);
		
		gameMap.put("盛大卡", Conet.SHENGDAVALUES);
		gameMap.put("骏网一卡通",  Conet.JUNWANGVALUES);
		gameMap.put("征途卡",Conet.ZHENGTUVALUES);
		gameMap.put("Q币卡", Conet.QBIVALUES);
		gameMap.put("久游一卡通", Conet.JIUYOUVALUES);
		gameMap.put("易宝e卡通",  Conet.YIBAOVALUES);
		gameMap.put("网易一卡通",Conet.WANGYIVALUES);
		gameMap.put("完美一卡通", Conet.WANMEIVALUES);
		gameMap.put("搜狐一卡通", Conet.SOUHUVALUES);
		gameMap.put("天下通一卡通", Conet.TIANHONGVALUES);
		gameMap.put("纵游一卡通", Conet.ZONGYOUVALUES);
		gameMap.put("天宏一卡通", Conet.TIANHONGVALUES);
		
		init();
	}

	/**
	 * Creates the helper objects, sizes the menu from the display width, wires the back, wallet
	 * and discount controls, and shows the ALIPAY form as the default.
	 */
	private void init() {
		alipay = new Payalipay();
		alipayWay = new Alipay();
		paybean = new PayInfobean();
		user = new User();
		cardService = new NonBankcardService();
		m = getWindowManager();
		d = m.getDefaultDisplay();
		lift_zhifubao = (LinearLayout) findViewById(R.id.lift_zhifubao);
		// Each menu row's height is 14% of the display width. On a 1080-pixel-wide display that is
		// (int) 151.2 = 151 pixels.
		lift_zhifubao.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_caifutong = (LinearLayout) findViewById(R.id.lift_caifutong);
		lift_caifutong.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_card = (LinearLayout) findViewById(R.id.lift_card);
		lift_card.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_xinyong_card = (LinearLayout) findViewById(R.id.lift_xinyong_card);
		lift_xinyong_card.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_phone_card = (LinearLayout) findViewById(R.id.lift_phone_card);
		lift_phone_card.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_game_card = (LinearLayout) findViewById(R.id.lift_game_card);
		lift_game_card.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_info = (LinearLayout) findViewById(R.id.lift_info);
		lift_info.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		lift_person = (LinearLayout) findViewById(R.id.lift_person);
		lift_person.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		back = (TextView)findViewById(R.id.back);
		// Back closes the screen and calls Operate.loadPayBackLinstener.isPayBack(true), the same
		// as the hardware back key in onKeyDown.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Operate.loadPayBackLinstener.isPayBack(true);
			}
		});
		// The initial selection must match the form zhifubaoInit adds below, because left_onclick
		// resets the row and label stored here.
		lift_id = R.id.lift_zhifubao;
		textViewId = R.id.lift_zhifubao_tv;
		balance = (LinearLayout) findViewById(R.id.float_window_balance);
		discountlayout = (RelativeLayout) findViewById(R.id.layout_discount_layout);
		accountShow = (TextView) findViewById(R.id.float_window_balance_account);
		accountMoney = (TextView) findViewById(R.id.float_window_velberen_balance_money);
		Pay_toUserName = (TextView) findViewById(R.id.float_window_username);
		Pay_platform_Money = (TextView) findViewById(R.id.float_window_money);
		discountlistBtn = (Button) findViewById(R.id.velberen_g_buy_recharge_discount_list);
		discountlistBtn.setOnClickListener(BuyRechargeActivity.this);
		discountlistBtn.setFocusable(true);
		discountlistBtn.setFocusableInTouchMode(true);
		discountlistBtn.requestFocus();
		
		mRechargeLebi = (TextView) findViewById(R.id.velberen_g_buy_recharge_text_rechargelebi);
		mRechargeLebi.setVisibility(View.VISIBLE);
		mRechargeLebi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mRechargeLebi.getPaint().setAntiAlias(true);
		// The underlined wallet link opens PlatformCoinActivity without closing this screen.
		mRechargeLebi.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent platIntent = new Intent(BuyRechargeActivity.this,PlatformCoinActivity.class);
				startActivity(platIntent);
			}
		});
		LinearLayout title = (LinearLayout) findViewById(R.id.title);
		title.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (d.getWidth()*0.14f)));
		
		right_frameLayout = (FrameLayout) findViewById(R.id.right);
		lift_scrollview =  (ScrollView) findViewById(R.id.lift);
		// The menu column takes 25% of the display width and the avatar block 28%. For 1080 pixels
		// that is 270 and 302 pixels, with a 151-pixel square image.
		lift_scrollview.setLayoutParams(new LinearLayout.LayoutParams((int) (d.getWidth()*0.25f), LayoutParams.MATCH_PARENT));
		balance_touxiang = (RelativeLayout) findViewById(R.id.balance_touxiang);
		balance_touxiang.setLayoutParams(new LinearLayout.LayoutParams((int) (d.getWidth()*0.28f),LayoutParams.MATCH_PARENT));
		ImageView imgView = (ImageView) findViewById(R.id.balance_touxiang_image);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (d.getWidth()*0.14f),(int) (d.getWidth()*0.14f));
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,R.id.balance_touxiang);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		imgView.setLayoutParams(params2);
		
		zhifubaoInit(); //初始化支付宝界面
		
		// The status argument is ignored; every call closes the activity.
		payAlipayBACK = new payAlipayCallback() {
			@Override
			public void payAlipayback(boolean status) {
				finish();
			}
		};
		  //设置显示平台币
		Pay_toUserName.setText(Conet.userName);
		// The balance label starts from Conet.WallMoney. Handler code 10 replaces it when a fresh
		// balance arrives.
		Pay_platform_Money.setText(Conet.WallMoney+"");
        
        discountlist = (TextView) findViewById(R.id.velberen_money_discount_listtext);
		discountlayout.setOnFocusChangeListener(BuyRechargeActivity.this);
		discountlayout.requestFocus();
		// With no game info or an empty discount text, the panel is hidden from the start.
		// Otherwise it stays visible, matching flag's initial value of 1.
		if(Conet.gameInfor != null && !
				Conet.gameInfor.getDiscount().equals("")) {
			discountlist.setText(Conet.gameInfor.getDiscount());
		} else {
			discountlayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @describe 初始化充值界面
	 */
	private void infoInit(int nums) {
		// Fills the shared price header of the form now held in view. nums 1 selects the wallet
		// layout; any other value selects the discounted layout. The fields it binds are
		// overwritten on each call, so they refer to the last form that called it.
		infoGoods = (TextView) view.findViewById(R.id.info_goods); // 获取购物币
		oldMoneylayout = (RelativeLayout) view.findViewById(R.id.info_value_old_layout); // 可用购物币(打折时)
		info_value_old_money = (TextView) view.findViewById(R.id.info_value_old_money);// 原价
		info_goods_name = (TextView) view.findViewById(R.id.info_goods_name);// 单位
		info_value = (TextView) view.findViewById(R.id.info_value);// 获取购物币（打折时）
		info_value_old_money.setText(Conet.money+"元");// 初始化价格
		couponlayout = (LinearLayout) view.findViewById(R.id.velberen_info_coupons_layout);
		checkBox_platGift_money = (CheckBox) view.findViewById(R.id.velberen_gift_check);
		checkBox_platGift_money.setOnCheckedChangeListener(BuyRechargeActivity.this);
		// Reset so the iscoupon value stays in step with the newly bound checkbox.
		isUseMoney = "0";// 新页面的勾选框未勾选
		Platc1wan_gift_money = (TextView) view.findViewById(R.id.velberen_gift_money);// 平台优惠券
		Platc1wan_gift_money.setText(Conet.platAvailableMoney+"元");
		discountImage = (ImageView) view.findViewById(R.id.leid_info_fold_image);
		// Only discount levels 5 to 8 have a badge image. Any other value leaves the layout's
		// default background.
		switch (Conet.mReDiscount) {
		case 5:
			discountImage.setBackgroundResource(R.drawable.five_fold);
			break;
		case 6:
			discountImage.setBackgroundResource(R.drawable.six_fold);
			break;
		case 7:
			discountImage.setBackgroundResource(R.drawable.seven_fold);
			break;
		case 8:
			discountImage.setBackgroundResource(R.drawable.eight_fold);
			break;
		}
		// On the wallet form, the coupon row appears only when a non-zero coupon amount is known,
		// and the full price Conet.money is shown with no badge. Other forms show the discounted
		// Conet.mMoney with the original price beside it.
		if(nums == 1){
			if(Conet.platAvailableMoney != null && !
					Conet.platAvailableMoney.equals("0")) {
				couponlayout.setVisibility(View.VISIBLE);
			} else {
				couponlayout.setVisibility(View.GONE);
			}
			oldMoneylayout.setVisibility(View.GONE);
			info_value.setText(Conet.money+"元");
			discountImage.setVisibility(View.GONE);
		} else {
			couponlayout.setVisibility(View.GONE);
			oldMoneylayout.setVisibility(View.VISIBLE);// 打折状态下的获取币
			info_value.setText(Conet.mMoney + "元");
		}
		// The goods amount is the price times the game's exchange rate; for example, 10 times 100
		// gives 1000.
		if (Conet.gameInfor != null) {
			infoGoods.setText(Conet.money * Conet.gameInfor.getExchange() + "");
			info_goods_name.setText(Conet.gameInfor.getCurrency() + "");
		}
	}
	
	/**
	 * 支付宝
	 */
	private void zhifubaoInit() {
		// Order matters: view is inflated first, then infoInit binds the header inside it.
		view = (ViewGroup) View.inflate(this, R.layout.velberen_zhifubao_recharge, null);
		infoInit(0);
		//获取电话号码编辑框
		zhifubao_phone_edit = (EditText) view.findViewById(R.id.zhifubao_phone_edit);
		// A stored phone number pre-fills the field; Conet.phone must not be null here.
		if(!Conet.phone.equals("")) {
			zhifubao_phone_edit.setText(Conet.phone);
		}
		textViewId = R.id.lift_zhifubao_tv;
		// Adding the form and giving it the focus listener lets focus on the form collapse the
		// discount panel through onFocusChange.
		right_frameLayout.addView(view);
		view.setOnClickListener(BuyRechargeActivity.this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(BuyRechargeActivity.this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
	
	/**
	 * 描述：财付通支付界面
	 */
	private void caifutongInit() {
		// Only the input field is bound; this form gets no click or focus listener.
		view = (ViewGroup) View.inflate(this, R.layout.velberen_caifutong_recharge, null);
		infoInit(0);
		
		caifutong_phone_edit = (EditText) view.findViewById(R.id.caifutong_phone_edit);
		textViewId = R.id.lift_caifutong_tv;
		right_frameLayout.addView(view);
	}
	
	
	/**
	 * 描述：银行卡支付界面
	 */
	private void debitcardInit() {
		// Inflates the debit card form, whose number field the debitcard button branch reads.
		view = (ViewGroup) View.inflate(this, R.layout.velberen_debitcard_recharge, null);
		infoInit(0);
		clwan_debitcard_num =(EditText) view.findViewById(R.id.clwan_debitcard_num);
		textViewId = R.id.lift_debitcard_tv;
		right_frameLayout.addView(view);
		view.setOnClickListener(BuyRechargeActivity.this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(BuyRechargeActivity.this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
	
	/**
	 * 描述：信用卡支付界面
	 */
	private void creditCardInit() {
		// Inflates the credit card form. The credit button branch posts its number field without
		// any length check.
		view = (ViewGroup) View.inflate(this, R.layout.velberen_credit_card_recharge, null);
		infoInit(0);
		credit_kahao_edit = (EditText) view.findViewById(R.id.credit_kahao_edit);
		textViewId = R.id.lift_credit;
		right_frameLayout.addView(view);
		view.setOnClickListener(BuyRechargeActivity.this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(BuyRechargeActivity.this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
	
	/**
	 * 描述：手机充值卡界面
	 */
	private void phoneCardInit() {
		// Starts the phone card form on the first carrier: both indexes return to 0, the labels
		// show entry 0, and both carrier codes are reset.
		view = (ViewGroup) View.inflate(this, R.layout.velberen_phone_card_recharge, null);
		infoInit(0);
		index = 0;
		yunYindex = 0;
		textViewId = R.id.lift_phonecard_tv;
		// These locals shadow the view field, so this.view is used below for the form root.
		ImageView view = (ImageView) this.view.findViewById(R.id.phone_value_imgbtn);
		ImageView view2 = (ImageView) this.view.findViewById(R.id.phone_yunying_imgbtn);
		phone_kahao_edit = (EditText) this.view.findViewById(R.id.phone_kahao_edit);
		phone_password_edit = (EditText) this.view.findViewById(R.id.phone_password_edit);
		phone_pEdit = (EditText) this.view.findViewById(R.id.phone_pEdit);
		phone_value_tv = (TextView) this.view.findViewById(R.id.phone_value_tv);
		phone_yunying_tv = (TextView) this.view.findViewById(R.id.phone_yunying_tv);
		phone_value_tv.setText(Conet.ZGYDVALUES[index]);
		phone_yunying_tv.setText(Conet.CARRIEROPERATOR[index]);
		phone_card_carrieroperator = Conet.PHONECARRIER[0];
		game_card_carrieroperator = Conet.GAMECARDCARRIER[0];
		right_frameLayout.addView(this.view);
		if(!Conet.phone.equals("")) {
			phone_pEdit.setText(Conet.phone);
		}
		this.view.setOnClickListener(BuyRechargeActivity.this);
		this.view.setFocusable(true);
		this.view.setOnFocusChangeListener(BuyRechargeActivity.this);
		this.view.requestFocus();
		this.view.setFocusableInTouchMode(true);
	}
	
	/**
	 * Both indexes are reset before inflating, so the type and value dialogs open on the first
	 * game card and its first value.
	 */
	private void gameCardInit() {
		index = 0;
		yunYindex = 0;
		view = (ViewGroup) View.inflate(this, R.layout.velberen_game_card_recharge, null);
		infoInit(0);
		game_kahao_edit = (EditText) view.findViewById(R.id.game_kahao_edit);
		game_password_edit = (EditText) view.findViewById(R.id.game_password_edit);
		game_phonenumber_edit = (EditText) view.findViewById(R.id.game_phonenumber_edit);
		
		game_value_tv = (TextView) view.findViewById(R.id.game_value_tv);
		
		game_yunying_tv = (TextView) view.findViewById(R.id.game_yunying_tv);
		// The default game card type, its carrier code and its value label all come from entry 0
		// of their arrays.
		game_yunying_tv.setText(Conet.GAMECARD[0]);
		game_card_carrieroperator = Conet.GAMECARDCARRIER[0];
		game_value_tv.setText(Conet.SHENGDAVALUES[0]);
		textViewId = R.id.lift_gamecard_tv;
		right_frameLayout.addView(view);
		if(!Conet.phone.equals("")) {
			game_phonenumber_edit.setText(Conet.phone);
		}
		view.setOnClickListener(BuyRechargeActivity.this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(BuyRechargeActivity.this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
	
	/**
	 * 描述：人工充值界面
	 */
	private void artificialInit() {
		// The manual recharge form has no price header. infoInit is not called, so the header
		// fields keep pointing at the previous form.
		view = (ViewGroup) View.inflate(this, R.layout.velberen_man_recharge, null);
		TextView WarmPrompt = (TextView) view.findViewById(R.id.velberen_manz_cheap_text);
		// Tips are shown only when game info exists and the text is not empty; otherwise the
		// layout's default text stays.
		if(Conet.gameInfor != null && !Conet.gameInfor.getCheapTips().equals("")) {
			WarmPrompt.setText(Util.formatString(Conet.gameInfor.getCheapTips()).toString());
		}
		textViewId = R.id.lift_person_tv;
		right_frameLayout.addView(view);
		view.setFocusable(true);
		view.setOnFocusChangeListener(this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
	
	/**
	 * 平台币支付提交界面
	 */
	private void roofInit() {
		// At this point couponlayout still refers to the previous form's row. infoInit(1) below
		// rebinds it and sets visibility for the wallet form.
		couponlayout.setVisibility(View.VISIBLE);
		view = (ViewGroup) View.inflate(this, R.layout.velberen_roof_recharge, null);
		infoInit(1);
		textViewId = R.id.lift_info_tv;
		btnRoof = (Button) view.findViewById(R.id.roof_bootom_btn);
		Platc1wan_gift_money = (TextView) view.findViewById(R.id.velberen_gift_money);
		// If the wallet is too small for the price, the button shows the recharge label and
		// bootomBtnOnclick opens the top-up screen instead of paying. For example, a price of 50
		// with WallMoney "30" takes this branch. WallMoney must parse as a number, or parseDouble
		// throws.
		if(Conet.money > Double.parseDouble(Conet.WallMoney)) {
			btnRoof.setBackgroundResource(R.drawable.velberen_recharge_bottom_bg);
			btnRoof.setText(R.string.float_window_recharge);
		} else {
			btnRoof.setBackgroundResource(R.drawable.velberen_recharge_bottom_bg);
		}
		
		right_frameLayout.addView(view);
		view.setOnClickListener(BuyRechargeActivity.this);
		view.setFocusable(true);
		view.setOnFocusChangeListener(BuyRechargeActivity.this);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	}
	/**
	 * Switches the payment way. It clears the right frame and collapses the discount panel, then
	 * resets the old row and label colors using lift_id and textViewId before they change. It then
	 * highlights the tapped row and inflates the form for its id; an id not listed leaves the
	 * frame empty.
	 */
	public void left_onclick(View v){
		right_frameLayout.removeAllViews();
		discountlayout.setVisibility(View.GONE);
		flag = 0;
		discountlistBtn.setBackgroundResource(R.drawable.velberen_money_list_up);
		// lift_id must still hold the previous row here, so this line runs before lift_id is
		// overwritten.
		findViewById(lift_id).setBackgroundColor(Color.WHITE);
		((TextView)findViewById(textViewId)).setTextColor(Color.BLACK);
		v.setBackgroundResource(R.drawable.velberen_left_menu_bg);
		lift_id = v.getId();
		((TextView)findViewById(textViewId)).setTextColor(Color.BLACK);
		if(lift_id == R.id.lift_zhifubao){ 
			zhifubaoInit();
		}else if(lift_id == R.id.lift_caifutong){
			caifutongInit();
		}else if(lift_id == R.id.lift_card){
			debitcardInit();
		}else if(lift_id == R.id.lift_xinyong_card){
			creditCardInit();
		}else if(lift_id == R.id.lift_phone_card){
			phoneCardInit();
		}else if(lift_id == R.id.lift_game_card){
			gameCardInit();
		}else if(lift_id == R.id.lift_info){
			roofInit();
		}else if(lift_id == R.id.lift_person){
			artificialInit();
		}
	}
	
	/**
	 * 设置底部按钮点击操作；
	 */
	public void bootomBtnOnclick(View view){
		// Dispatches on the id of the tapped button. Each payment branch shows the loading dialog,
		// builds its parameters on the UI thread, and posts from a new thread so the network call
		// stays off the UI thread.
		int bootom_btn_id = view.getId();
		if(bootom_btn_id == R.id.zhifubao_bootom_btn){////////////////////支付宝
				dialogShow();	
				// A number in Conet.phonenumber takes priority over what the user typed.
				String phone = "";
					if(! Conet.phonenumber.equals("")){
						phone = Conet.phonenumber;
					}else{
						phone = zhifubao_phone_edit.getText().toString();
					}
				 final NameValuePair[] zhifubao_orderInfo = 
							 {   new NameValuePair("way", "ALIPAY"),
								new NameValuePair("cash", Conet.money+""),
								new NameValuePair("phone", phone),
								new NameValuePair("game_id", Conet.gid),
								new NameValuePair("server_id", Conet.sid+""),
								new NameValuePair("to_username", Conet.userName),
								new NameValuePair("extra", Conet.extra),
								new NameValuePair("device", "android") 
							};//发起充值请求的参数；
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Status 0 means the order was refused, and its msg is shown through code
						// 5. Any other reply, even one without a status, goes to code 1 one second
						// later, where alipayResult is parsed again. A null reply or unparsable
						// JSON gives code 2.
						alipayResult = Post.getData(AlipayUrlStr, zhifubao_orderInfo);
						if(alipayResult != null){
							try {
								JSONObject obj = new JSONObject(alipayResult);
								if(obj.has("status") && obj.getInt("status") == 0)
								{
										Msg = obj.getString("msg");
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessageDelayed(msg, 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}else{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}).start();
		}else if(bootom_btn_id == R.id.caifutong_btn_bootom){/////////////财富通支付
			
		}else if(bootom_btn_id == R.id.credit_bootom_btn){/////信用卡充值
			dialogShow();
				String num = credit_kahao_edit.getText().toString();
			// The card number goes to the server as typed, with identity type 2 and the device id
			// as terminal id.
			final NameValuePair[] credit_orderInfo = 
					 {
						new NameValuePair("cardno", num),
						new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type","2"),
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phone),
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("device", "android") 
					};// 发起充值请求的参数；
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A url key means the order was created: jumpUrl and orderId are stored before
					// code 3 opens the page. Otherwise a msg key is shown through code 5. A null
					// reply or bad JSON gives code 4, which closes the screen.
					YiPayResult = Post.getData(YeeUrlStr,credit_orderInfo);
					if (YiPayResult != null) {
							try {
								JSONObject obj = new JSONObject(YiPayResult);
								if (obj.has("url")) {
									//url 返回的链接 ;
									jumpUrl = obj.getString("url");
									//订单ID
									if(obj.has("orderid")) {
										orderId = obj.getString("orderid");
									}
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}else if (obj.has("msg")) {
									Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
					} else {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else if(bootom_btn_id == R.id.debitcard_bootom_btn){//银行卡
				// Same request as the credit branch plus productdesc; the number is read before
				// the dialog appears.
				String cardno = clwan_debitcard_num.getText().toString();
				dialogShow();
			// 发起充值请求的参数；
			final NameValuePair[] debitcard_orderInfo = 
					 { new NameValuePair("cardno", cardno),
						new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type","2"),
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("productdesc", "no"),
						new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phone),
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("device", "android") 
					};
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					YiPayResult = Post.getData(YeeUrlStr,debitcard_orderInfo);
					if (YiPayResult != null) {
							try {
								JSONObject obj = new JSONObject(YiPayResult);
								if (obj.has("url")) {
									//url 返回的链接 ;
									jumpUrl = obj.getString("url");
									//返回订单ID
									if(obj.has("orderid")) {
										orderId = obj.getString("orderid");
									}
									// Before the page opens, the user's stored state is set to 1
									// through UserDao, on this worker thread.
									userDao = new UserDao(getApplicationContext());
									Util.updataUserState(userDao,Conet.userName,1);
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}else if (obj.has("msg")) {
									Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
					} else {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else if(bootom_btn_id == R.id.phone_bootom_btn){
			// The card number and the password must each be at least 10 characters. Otherwise a
			// toast names the failed check and nothing is sent; for example, a 9-digit number
			// stops here.
			final String phone_kahao_string = phone_kahao_edit.getText().toString();
			final String phone_passwd_string = phone_password_edit.getText().toString();
			phone_string = phone_pEdit.getText().toString();
			// card_money is the value label text exactly as shown, and that is what the server
			// receives.
			String card_money = phone_value_tv.getText().toString();
			if(!phone_kahao_string.equals("") && phone_kahao_string.length() >= 10 ){
				if(!phone_passwd_string.equals("") && phone_passwd_string.length() >= 10){
					dialogShow();
					// 发起充值请求的参数；
					final NameValuePair[] phone_orderInfo = 
							 { new NameValuePair("sn", phone_kahao_string),
								new NameValuePair("pass", phone_passwd_string),
								new NameValuePair("user_ip", Conet.ip),
								new NameValuePair("terminalid", Conet.imei),
								new NameValuePair("way", phone_card_carrieroperator),
								new NameValuePair("phone",phone_string),
								new NameValuePair("cash", Conet.money + ""),
								new NameValuePair("card_money",card_money),
								new NameValuePair("game_id", Conet.gid),
								new NameValuePair("server_id", Conet.sid + ""),
								new NameValuePair("extra", Conet.extra),
								new NameValuePair("to_username", Conet.userName),
								new NameValuePair("device", "android") 
							};
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							YiCardPayResult = Post.getData(YeeCardUrlStr,phone_orderInfo);
							// Both empty and null replies give code 6, which closes the screen.
							if (YiCardPayResult != null && !"".equals(YiCardPayResult)) {
									try {
										JSONObject obj = new JSONObject(YiCardPayResult);
										// Missing "status" or "msg" keys throw JSONException,
										// which is handled like no reply.
										int state = obj.getInt("status");
										Msg = obj.getString("msg");
										if(obj.has("orderid")) {
											// orderid is kept for codes 12 and 13, which pass it
											// on once the reply is handled.
											orderid = obj.getString("orderid");
										}
										switch (state) {
										case 0:
												if(Msg.equals("")) {
													Msg = "出意外了，主人";
												}
												
												Message msg = new Message();
												msg.what = 5;
												handler.sendMessage(msg);
											break;
										// Status 1 posts code 12, which checks the order once;
										// status 3 posts code 13, which starts the polling service.
										case 1:
												if(Msg.equals("")){
													Msg = "提交成功";
												}
												Message msg1 = new Message();
												msg1.what = 12;
												handler.sendMessage(msg1);
												break;
										case 3: 
											Message msg2 = new Message();
											msg2.what = 13;
											handler.sendMessage(msg2);
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(6);
									}
							} else {
								Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}else{
					Util.Toast(BuyRechargeActivity.this, "卡密不符合规则，请检查");
				}
			}else{
				Util.Toast(BuyRechargeActivity.this, "卡号不符合规则，请检查");
			}
		}else if(bootom_btn_id == R.id.game_bootom_btn){
			// Game cards allow shorter input: the number needs at least 8 characters and the
			// password at least 6.
			final String game_kahao_string = game_kahao_edit.getText().toString();
			final String game_passwd_string = game_password_edit.getText().toString();
			game_phone_string = game_phonenumber_edit.getText().toString();
			// The face value is sent as the label text, as in the phone branch.
			final String cardmoney = game_value_tv.getText().toString();
			if(!game_kahao_string.equals("") && game_kahao_string.length() >= 8)
			{
				if(!game_passwd_string.equals("") && game_passwd_string.length() >= 6){
					dialogShow();
					// 发起充值请求的参数；
					final NameValuePair[] game_orderInfo = 
							 { new NameValuePair("sn", game_kahao_string),
								new NameValuePair("pass", game_passwd_string),
								new NameValuePair("user_ip", Conet.ip),
								new NameValuePair("terminalid", Conet.imei),
								new NameValuePair("way", game_card_carrieroperator),
								new NameValuePair("phone",game_phone_string),
								new NameValuePair("cash", Conet.money + ""),
								new NameValuePair("card_money",cardmoney),
								new NameValuePair("game_id", Conet.gid),
								new NameValuePair("server_id", Conet.sid + ""),
								new NameValuePair("extra", Conet.extra),
								new NameValuePair("to_username", Conet.userName),
								new NameValuePair("device", "android") 
							};
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							YiCardPayResult = Post.getData(YeeCardUrlStr,game_orderInfo);
							if (YiCardPayResult != null && !"".equals(YiCardPayResult)) {
									try {
										JSONObject obj = new JSONObject(YiCardPayResult);
										// Status and msg are required here too; a missing key
										// lands in the catch and gives code 6. Status 0 shows msg,
										// status 1 goes to code 12, and status 3 goes to code 13.
										int state = obj.getInt("status");
										Msg = obj.getString("msg");
										if(obj.has("orderid")) {
											orderid = obj.getString("orderid");
										}
										switch (state) {
										case 0:
												if(Msg.equals("")) {
													Msg = "出意外了，主人";
												}
												Message msg = new Message();
												msg.what = 5;
												handler.sendMessage(msg);
											break;
										case 1:
												if(Msg.equals("")){
													Msg = "提交成功";
												}
												Message msg1 = new Message();
												msg1.what = 12;
												handler.sendMessage(msg1);
												break;
										case 3: 
											Message msg2 = new Message();
											msg2.what = 13;
											handler.sendMessage(msg2);
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(6);
									}
							} else {
								Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}else{
					Util.Toast(BuyRechargeActivity.this, "卡密不符合规则，请检查");
				}
			}else{
				Util.Toast(BuyRechargeActivity.this, "卡号不符合规则，请检查");
			}
		}else if(bootom_btn_id == R.id.roof_bootom_btn){//平台币
			// When the price exceeds the wallet balance, no request is sent: the top-up screen
			// opens and this screen stays.
			if(Conet.money > Double.parseDouble(Conet.WallMoney))
			{   //跳充值中心界面
				Intent platIntent = new Intent(BuyRechargeActivity.this,PlatformCoinActivity.class);
				startActivity(platIntent);
			}else
			{
				dialogShow();
				// The wallet payment sends the session id and uid. iscoupon carries the coupon
				// amount chosen by the checkbox, or "0".
				final NameValuePair[] platformPayOrderInfo = {
							new NameValuePair("sess_id",Conet.session_id),
							new NameValuePair("uid",Conet.uid),
							new NameValuePair("way","WALLET"),
							new NameValuePair("phone",Conet.phone),
							new NameValuePair("cash",Conet.money+""),
							new NameValuePair("game_id",Conet.gid),
							new NameValuePair("server_id",Conet.sid+""),
							new NameValuePair("extra",Conet.extra),
							new NameValuePair("device","android"),
							new NameValuePair("to_username",Conet.userName),
							new NameValuePair("iscoupon",isUseMoney)
						};
				new Thread(new Runnable() {
					@Override
					public void run() {
						 platformPayResult = Post.getData(platform_payUrlStr,
								 platformPayOrderInfo);
						if(platformPayResult != null && !"".equals(platformPayResult)) {
							try {
								JSONObject obj = new JSONObject(platformPayResult);
								Boolean result = true;
								// A false result posts code 5, but the status switch below still
								// runs for the same reply, so one reply may post two codes.
								if (obj.has("result")) {
									result = obj.getBoolean("result");
									if (!result) {
										Msg = obj.getString("msg");
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}

								}
								int state = obj.getInt("status");
								Msg = obj.getString("msg");
								// Status 0 shows msg and stays; status 1 shows msg and closes the
								// screen through code 4.
								switch (state) {
								case 0:
									Message msg2 = new Message();
									msg2.what = 5;
									handler.sendMessage(msg2);
									break;
								case 1:
									Message msg1 = new Message();
									msg1.what = 4;
									handler.sendMessage(msg1);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(6);
							}
						} else {
							Message msg = new Message();
							msg.what = 6;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}
	/**
	 * @describe 选电话号码，易卡运营商的按钮，如果是电话卡选择运营商，
	 * 选择运营商后充值面额自动跟着变化
	 */
	public void select_yunying_onclick(View v) {
		// Opens the carrier or game card type list for the tapped row. Nulling the other form's
		// label keeps the shared item listener from writing to a form that is not shown.
		DialogViewAdapter adapter = null;
		LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.velberen_yunying_dialog, null);
		dialog = new Dialog(BuyRechargeActivity.this, R.style.velberen_myDialogTheme);
		final ListView listView = (ListView) dialogView.findViewById(R.id.value_listview);
		final Window dialogWindow = dialog.getWindow();
		dialog.setContentView(dialogView);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		if(v.getId() == R.id.phone_yunying_rel) {
			adapter = new DialogViewAdapter(BuyRechargeActivity.this, Conet.CARRIEROPERATOR,yunYindex);
			// For a display reported as 1080 wide and 1920 high, the phone list is 595 pixels high
			// and 756 wide.
			p.height = (int) (d.getHeight()*0.31); //高度设置为屏幕的0.31
			p.width = (int) (d.getWidth()*0.7); //宽度设置为屏幕的0.7	 
			game_yunying_tv = null;
		}else if(v.getId() == R.id.game_yunying_rel) {
			adapter = new DialogViewAdapter(BuyRechargeActivity.this, Conet.GAMECARD,yunYindex);
			p.height = (int) (d.getHeight()*0.6); //高度设置为屏幕的0.6
			p.width = (int) (d.getWidth()*0.7); //宽度设置为屏幕的0.7
			phone_yunying_tv = null;
		}
		listView.setAdapter(adapter);
		dialog.show();
		// A pick sets both indexes to the position and takes the carrier code from the parallel
		// PHONECARRIER or GAMECARDCARRIER array. It also resets the value label to the first face
		// value of that type; for example, position 2 shows phoneMap.get(CARRIEROPERATOR[2])[0]
		// with the 元 suffix.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3) {
				BuyRechargeActivity.this.index = index;
				BuyRechargeActivity.this.yunYindex = index;
				dialog.dismiss();
				if(phone_yunying_tv != null) {
					phone_card_carrieroperator = Conet.PHONECARRIER[index];
					phone_yunying_tv.setText(Conet.CARRIEROPERATOR[index]);
					phone_value_tv.setText(phoneMap.get(Conet.CARRIEROPERATOR[index])[0]+"元");
				} 
				if(game_yunying_tv != null) {
					game_card_carrieroperator = Conet.GAMECARDCARRIER[index];
					game_yunying_tv.setText(Conet.GAMECARD[index]);
					game_value_tv.setText(gameMap.get(Conet.GAMECARD[index])[0]+"元");
				}
			}
		});
	}
	
	/**
	 * @describe  电话充值卡与游戏充值卡的面额选择 
	 */
	public void select_value_onclick(View v) {
		if(v.getId() == R.id.phone_value_imgbtn){
		
		}else if(v.getId() == R.id.game_value_imgbtn) {
			
		}
		// Lists the face values of the type chosen by yunYindex, with index passed to the adapter.
		// Nulling the other form's label below serves the same purpose as in
		// select_yunying_onclick.
		DialogViewAdapter adapter = null;
		LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.velberen_value_dialog, null);
		dialog = new Dialog(BuyRechargeActivity.this, R.style.velberen_myDialogTheme);
		final ListView listView = (ListView) dialogView.findViewById(R.id.value_listview);
		if(v.getId() == R.id.phone_value_rel){
			adapter = new DialogViewAdapter(BuyRechargeActivity.this, phoneMap.get(Conet.CARRIEROPERATOR[yunYindex]),index);
			game_value_tv = null; 
		}else if (v.getId() == R.id.game_value_rel) {
			adapter = new DialogViewAdapter(BuyRechargeActivity.this, gameMap.get(Conet.GAMECARD[yunYindex]), index);
			phone_value_tv = null;
		}
		listView.setAdapter(adapter);
		final Window dialogWindow = dialog.getWindow();
		dialog.setContentView(dialogView);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// For 1920 high and 1080 wide, the list is 864 by 702 pixels.
		p.height = (int) (d.getHeight()*0.45); //高度设置为屏幕的0.45
		p.width = (int) (d.getWidth()*0.65); //宽度设置为屏幕的0.65	
		dialog.show();
		// The picked string is parsed as an integer, so the value arrays must hold plain digits.
		// For example, values 10, 20 and 50 with position 1 store 20 and show 20元.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				BuyRechargeActivity.this.index = index;
				dialog.dismiss();
				if(phone_value_tv != null) {
					game_card_carrieroperator = Conet.GAMECARDCARRIER[index];
					phone_card_value = Integer.parseInt(phoneMap.get(Conet.CARRIEROPERATOR[yunYindex])[index]);
					phone_value_tv.setText(phone_card_value+"元");
				}
				if(game_value_tv != null) {
					game_card_value = Integer.parseInt(gameMap.get(Conet.GAMECARD[yunYindex])[index]);
					game_value_tv.setText(game_card_value+"元");
				}
			}
		});
		
	}
	/**
	 * 描述： 获取平台币
	 */
	private void getCard(){
		
		 // Asks the wallet endpoint for the balance for this server, user and price, and updates
		 // the Conet wallet fields on the worker thread.
		 final NameValuePair[] orderInfo = {
				new NameValuePair("sid",Conet.sid+""),   //区服id
				new NameValuePair("uid", Conet.uid+""),          //用户id
				new NameValuePair("cash",Conet.money+"")                          //支付金额
		 };
		new Thread(new Runnable() {
			@Override
			public void run() {
				 platformResult = Post.getData(platformCardUrl,orderInfo);
				
				if( platformResult != null){
					try {
						
						JSONObject obj = new JSONObject(platformResult);
						int status = obj.getInt("status");
						
						// Status 0 means no wallet money: WallMoney becomes "0", rebate is stored
						// if sent, and coupons are disabled. Status 1 stores money as WallMoney,
						// and a usable_coupon other than "0" enables coupons.
						switch (status) {
						case 0:
							    Conet.WallMoney = "0";
								//无平台币
							if (obj.has("rebate")) {
								Conet.rebate = obj.getInt("rebate");
							}
							Conet.usePlatAvailable = false;
							break;
						case 1:
							//有平台币
							Conet.WallMoney = obj.getString("money");// 平台币余额
							if (obj.has("coupon")) {
								Conet.coupon = obj.getString("coupon");// 优惠券余额
							}
							if (obj.has("usable_coupon")) {
								Conet.platAvailableMoney = obj.getString("usable_coupon");
								if(!Conet.platAvailableMoney.equals("0")) {
									Conet.usePlatAvailable = true;
								}
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 10 is sent even after a null reply or a parse error, in which case the
				// label shows the last stored WallMoney.
				Message msg = new Message();
				msg.what = 10;
				msg.obj = Conet.WallMoney;
				handler.sendMessage(msg);
			}
		}).start();
	}
	public void checkPhoneCardNumber(){
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and calls isPayBack(true), like the on-screen back control. False
		// is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			Operate.loadPayBackLinstener.isPayBack(true);
		}
		return false;
	}
	/**
	 * The current loading dialog. dialogShow replaces it on each call, so dialogDismiss reaches
	 * only the most recent one.
	 */
	Dialog payDialog;
	/**
	 * 支付时展示窗口
	 */
	public void dialogShow(){
		payDialog = new Dialog(BuyRechargeActivity.this,R.style.velberen_myDialogTheme);
		payDialog.setContentView(R.layout.velberen_load_dialog);
		Window	dialogWindow = payDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		payDialog.show();
	}
	/**
	 * 支付后关闭窗口
	 */
	public void dialogDismiss(){
		if(payDialog != null){
			payDialog.dismiss();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and StatService.onResume are called in pairs on each pause and
		// resume of this activity.
		StatService.onPause(BuyRechargeActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(BuyRechargeActivity.this);
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Checked stores the available coupon amount as the iscoupon value; for example, "5" when
		// Conet.platAvailableMoney is "5". Unchecked stores "0".
		isUsePlatMoney = isChecked ? 1 : 0;
		if(isUsePlatMoney == 1) {
			isUseMoney = Conet.platAvailableMoney;
		} else {
			isUseMoney = "0";
		}
	}
	@Override
	public void onClick(View v) {
		// Toggles the discount panel according to flag and swaps the arrow image. Clicks on other
		// views wired to this listener do nothing here.
		if(v.getId() == R.id.velberen_g_buy_recharge_discount_list) {
			switch(flag) {
			case 0:
				discountlayout.setVisibility(View.VISIBLE);
				if(Conet.gameInfor != null &&!
						Conet.gameInfor.getDiscount().equals("")) {
					discountlist.setText(Conet.gameInfor.getDiscount());
				}
				flag = 1;
				discountlistBtn.setBackgroundResource(R.drawable.velberen_money_list_down);
				break;
			case 1:
				discountlayout.setVisibility(View.GONE);
				flag = 0;
				discountlistBtn.setBackgroundResource(R.drawable.velberen_money_list_up);
				break;
			}
		}
	}
	@Override
	public void onFocusChange(View v, boolean focus) {
		// Focus on the discount button shows the panel, and focus on any other view wired here
		// hides it. Losing focus changes nothing.
		if(v.getId() == R.id.velberen_g_buy_recharge_discount_list && focus) {
			discountlayout.setVisibility(View.VISIBLE);
			flag = 1;
			discountlistBtn.setBackgroundResource(R.drawable.velberen_money_list_down);
		} else if(v.getId() != R.id.velberen_g_buy_recharge_discount_list && focus) {
			discountlayout.setVisibility(View.GONE);
			flag = 0;
			discountlistBtn.setBackgroundResource(R.drawable.velberen_money_list_up);
		}
	}
}
