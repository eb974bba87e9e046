/*
 * Runs a recharge screen where the user picks an amount and a payment channel, sees the discounted
 * platform-coin figure, and starts a payment. onCreate calls initHandler, initView, init,
 * initListener and initEvent in that order. init sends an HTTP request, and its reply comes back
 * on mHandler; that reply fills the rebate list and balance and shows the main panel. Every amount
 * change goes through methodOfGetMoney, which sets mPerMoney, mReDiscount and mMoney, and the
 * display and the recharge button both read these fields. The recharge button asks HttpUtil for a
 * payment order, and the answer returns on mHandler to open BuyActivity or a PayTask.
 */
package com.velberen.floatwindow.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.pay.PayTask;
import com.velberen.activity.BuyActivity;
import com.velberen.activity.R;
import com.velberen.bean.PayInfobean;
import com.velberen.floatwindow.net.HttpUtil;
import com.velberen.floatwindow.util.Rebate;
import com.velberen.pays.Alipay;
import com.velberen.util.Conet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 登陆到账户充值页面
 * 
 */
public class PlatformCoinActivity extends FatherActivity{

	/**
	 * These message codes are what handleMessage dispatches on with ==, so each must stay distinct
	 * from the others.
	 */
	public static int HANDLER_PLATFORMCOIN = 1;// 从网络上获取账户平台币的信息

	public static int HANDLER_PLATFORMCOIN_PAY_EPAY = 2;// 易宝支付

	public static int HANDLER_PLATFORMCOIN_PAY_ZFBPAY = 3;// 支付宝支付
	public static int HANDLER_PLATFORMCOIN_PAY_CFTPAY=4;//财付通支付

	private TextView mTextRechargeMoney;// 可以充值的金额
	private TextView mTextTitle;// 标题
	private TextView mTextMoney;// 在账号中剩余的平台币的总额度
	private TextView mTextUserName;// 用户名

	private TextView platformmoneytext;// 记录c1wan平台币的数目
	private TextView platformnametext;// 记录用户名

	private TextView mTextDiscount;// 充值页面显示的折扣
	private TextView mTextAfterRecharge;// 充值后相应的可获得的c1wan平台币

	// 金额大小的控制
	private TextView mText_money_tips;
	private TextView mTextRechargeHint;// 充值中的折扣提示
	private ProgressBar mProgressBar;// 正在加载等待提示
	private RelativeLayout mRelativeLayoutCenter;// 充值的主内容展示区
	// 充值数额
	private Button mBtnRechargeCount1000;// 充值1000
	private Button mBtnRechargeCount3000;// 充值3000
	private Button mBtnRechargeCount5000;// 充值5000
	private EditText mEditRechargeCountElse;// 其他数额充值

	// 充值方式的选择
	private Button mBtnRechargeWayZFB;// 支付宝支付方式
	private Button mBtnRechargeWayCFT;// 财付通
	private Button mBtnRechargeWayCXK;// 易宝储蓄卡
	private Button mBtnRechargeWayXYK;// 易宝信用卡

	private Button mBtnRechargeNow;// 立即充值

	private View.OnClickListener mListenerRechargeCount;// 充值金额监听事件
	private EditTextWatcher mWatcher;// 充值输入框的监听事件
	private View.OnClickListener mListenerRechargeElse;// 其他金额充值监听事件
	private View.OnClickListener mListenerRechargeWay;// 充值方式监听事件
	private View.OnClickListener mListenerRechargeNow;// 立即充值监听事件

	// 获取的账户折扣和平台币的信息
	private ArrayList<Rebate> mRebateList;
	/**
	 * Holds the rebate divided by 100, so a rebate of 95 gives 0.95. It is shown times ten as
	 * "9.5", and mMoney is the chosen amount times this ratio.
	 */
	private float mReDiscount = 1;// 折扣比例
	/**
	 * Set only in methodOfGetMoney, for example 3000 at ratio 0.95 gives 2850. Shown in
	 * mTextRechargeMoney.
	 */
	private int mMoney = 0;// 优惠后返回的平台币 向上取整得到
	/**
	 * Holds the undiscounted amount last passed to methodOfGetMoney. The recharge button sends
	 * this value, not mMoney, and refuses anything below 10.
	 */
	private int mPerMoney = 0;// 充值时候的金额 也即是充值时候的金额

	// 判断获取账户信息是否成功的标志位
	private String mStatus = "0";
	// 获取优惠信息列表
	private String mRebate = "0";
	// 平台币
	private String mPlatformCoin = "0";

	// 在用户充值的时候标示用户选中的充值方式
	private int mRechargeCountLastFocus;
	/**
	 * Both focus fields hold a view id, not an index. The listeners pass the old id to
	 * findViewById to restore that view's unselected look, so the id must always exist in the
	 * layout.
	 */
	private int mRechargeWayLastFocus;

	private Alipay mAlipayWay = new Alipay();

	private String mCoupon;// C1平台币
	private String mUsableCoupon;// 可用额度

	// 在onWindowFocusChanged方法中使用
	private int mWidthImage = 0;
	/**
	 * Both widths stay 0 until onWindowFocusChanged measures the buttons after layout.
	 */
	private int mWidthImage2 = 0;
	/**
	 * Holds the last order bean received for the zhifubao channel.
	 */
	private PayInfobean mPayInfobean;
	/**
	 * Created in initHandler before init passes it to HttpUtil, so every network reply in this
	 * class arrives here.
	 */
	private Handler mHandler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. The handler must exist before init sends its request, views must be
		// bound before init styles them, and the listener fields must be built before initEvent
		// attaches them.
		initHandler();
		initView();
		init();
		initListener();
		initEvent();
	}

	// 处理所有 的Handler
	private void initHandler() {

		// A Handler built without a Looper binds to the creating thread's looper, here the main
		// thread, so handleMessage may touch views directly.
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				if (what == HANDLER_PLATFORMCOIN) {
					// 平台获取用户平台币的消息回调
					Map<String, Object> objRes = (Map<String, Object>) msg.obj;
					// The reply map is expected to carry status, rebates, usable_coupon, coupon
					// and money. Only status "1" shows the balance and the main panel.
					mStatus = (String) objRes.get("status");
					mRebateList = (ArrayList<Rebate>) objRes.get("rebates");
					mUsableCoupon = (String) objRes.get("usable_coupon");
					mCoupon = (String) objRes.get("coupon");
					mPlatformCoin = (String) objRes.get("money");

					if (mStatus.equals("1")) {
						mTextMoney.setText(mPlatformCoin);

						// Recomputes the preview now that mRebateList exists; the call in init ran
						// before the list arrived, so no rebate could apply. It always uses the
						// 1000 button's text, whatever amount is selected at that moment.
						getMoney(mBtnRechargeCount1000);
						mProgressBar.setVisibility(View.GONE);
						mRelativeLayoutCenter.setVisibility(View.VISIBLE);
					} else {
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), R.string.float_window_load_error, Toast.LENGTH_SHORT).show();
					}
					// A second tip line with the game's discount text is added only when gameInfor
					// is present and its discount string is non-empty.
					if (Conet.gameInfor != null && !Conet.gameInfor.getDiscount().equals("")) {
						mText_money_tips.setText("1.在充值中遇到问题请拨打客服电话：010-00000000" + "或者联系客服QQ：100000000\n2." + Conet.gameInfor.getDiscount());
					} else {
						mText_money_tips.setText("1.在充值中遇到问题请拨打客服电话：010-00000000" + "或者联系客服QQ：100000000\n");
					}

				} else if (what == HANDLER_PLATFORMCOIN_PAY_EPAY) {
					// 易宝支付回调
					Bundle b = msg.getData();
					String _url = b.getString("url");
					String orderid = b.getString("orderid");

					// BuyActivity is started only when a non-empty URL came back; the order id
					// travels with it as an extra. Otherwise an error toast is shown.
					if (_url != null && !"".equals(_url)) {
						Intent _intentPay = new Intent(PlatformCoinActivity.this.getApplicationContext(), BuyActivity.class);
						_intentPay.putExtra("url", _url);
						_intentPay.putExtra("orderid", orderid);
						startActivity(_intentPay);
					} else {
						Toast.makeText(PlatformCoinActivity.this.getApplicationContext(), R.string.float_window_recharge_error, Toast.LENGTH_SHORT).show();
					}
				} else if (what == HANDLER_PLATFORMCOIN_PAY_ZFBPAY) {
					// 支付宝支付回调
					mPayInfobean = (PayInfobean) msg.obj;
					if (mPayInfobean != null) {

						 // Builds the order string from the bean's fields. This string is then
						 // signed with the signature type from Alipay.getSignType.
						 String orderInfo = new Alipay().getOrderInfo(mPayInfobean.getPartner(), 
								 mPayInfobean.getNotify_url(), mPayInfobean.getOrderid(),
								 mPayInfobean.getSeller_id(), mPayInfobean.getShowurl(),
								 mPayInfobean.getSubject(), mPayInfobean.getBody(),
								 mPayInfobean.getCash());
						final String signType=Alipay.getSignType();
						 String sign = Alipay.sign(signType, orderInfo);
						         try {
						 sign = URLEncoder.encode(sign, "UTF-8");
						 } catch (UnsupportedEncodingException e) {
						 }
						// The final string is orderInfo, then &sign= with the URL-encoded
						// signature in double quotes, then & and the sign-type string. This is the
						// string handed to PayTask.pay.
						final String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + Alipay.getSignType();
						// Both callbacks only print the result status. No screen state changes
						// after a payment finishes.
						PayTask payTask = new PayTask(PlatformCoinActivity.this, new PayTask.OnPayListener() {
							
							@Override
							public void onPaySuccess(Context context, String resultStatus,
									String memo, String result) {
								System.out.println("result----"+resultStatus);
							}
							
							@Override
							public void onPayFailed(Context context, String resultStatus,
									String memo, String result) {
								System.out.println("result-fail---"+resultStatus);
							}
						});
						payTask.pay(info);

				      }else{
				    	  Toast.makeText(PlatformCoinActivity.this.getApplicationContext(), R.string.float_window_recharge_error, Toast.LENGTH_SHORT).show();
				      }
					}
				}
		};
	}

	private void initView() {
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.float_window_platformcoinactivity);
		// 以下5个分别对应不同的标题
		mTextRechargeMoney = (TextView) findViewById(R.id.float_window_rechargemoney);
		mTextTitle = (TextView) findViewById(R.id.float_window_title_text_msg);
		mTextTitle.setText(R.string.float_window_recharge);
		mTextMoney = (TextView) findViewById(R.id.float_window_money);
		platformnametext = (TextView) findViewById(R.id.float_window_balance_account);
		platformmoneytext = (TextView) findViewById(R.id.float_window_velberen_balance_money);
		mTextUserName = (TextView) findViewById(R.id.float_window_username);
		mTextDiscount = (TextView) findViewById(R.id.float_window_rechargemoney_discount);
		mTextAfterRecharge = (TextView) findViewById(R.id.float_window_platform_textview_after_recharge);
		mTextRechargeHint = (TextView) findViewById(R.id.float_window_platform_center_hint_discount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mRelativeLayoutCenter = (RelativeLayout) findViewById(R.id.float_window_center);
		// 充值数额
		mBtnRechargeCount1000 = (Button) findViewById(R.id.float_window_rechargecount_1000);
		mBtnRechargeCount3000 = (Button) findViewById(R.id.float_window_rechargecount_3000);
		mBtnRechargeCount5000 = (Button) findViewById(R.id.float_window_rechargecount_5000);
		mEditRechargeCountElse = (EditText) findViewById(R.id.float_window_rechargecount_else);
		mEditRechargeCountElse.setBackgroundResource(R.drawable.float_window_edittextbg_black);

		// 充值方式的选择
		mBtnRechargeWayZFB = (Button) findViewById(R.id.float_window_rechargeway_zhifubao);
		mBtnRechargeWayCFT = (Button) findViewById(R.id.float_window_rechargeway_caifutong);
		mBtnRechargeWayCXK = (Button) findViewById(R.id.float_window_rechargeway_chuxuka);
		mBtnRechargeWayXYK = (Button) findViewById(R.id.float_window_rechargeway_xinyongka);

		// 充值
		mBtnRechargeNow = (Button) findViewById(R.id.float_window_recharge_now);

		// 提示消息
		mText_money_tips = (TextView) findViewById(R.id.float_money_tips);

		velberen_g_buy_recharge_discount_list = (Button) findViewById(R.id.velberen_g_buy_recharge_discount_list);
		// Hidden so it takes no part in the visible layout.
		velberen_g_buy_recharge_discount_list.setVisibility(View.GONE);
	}

	private Button velberen_g_buy_recharge_discount_list;// 单纯只是赋值给setContentView 里面的id 实际并没有用

	private void init() {

		// 获取用户的减免优惠信息以及C1账户平台余额
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id + "", Conet.money + "", mHandler, HANDLER_PLATFORMCOIN);
		// 在未选中任何监听器的时候默认为充值1000元
		mRechargeCountLastFocus = R.id.float_window_rechargecount_1000;
		// The highlighted defaults must match the focus ids set just above. The listeners restyle
		// whatever view those ids point to when the selection changes.
		mBtnRechargeCount1000.setBackgroundResource(R.drawable.float_window_btn_bond_share_down);
		mBtnRechargeCount1000.setTextColor(Color.WHITE);
		// 在未选中任何监听器的时候默认的支付方式为支付宝充值
		mRechargeWayLastFocus = R.id.float_window_rechargeway_zhifubao;
		mBtnRechargeWayZFB.setBackgroundResource(R.drawable.float_window_btn_bond_share_down);
		mBtnRechargeWayZFB.setTextColor(Color.WHITE);

		// The cursor stays hidden until the user taps the custom-amount field (see
		// mListenerRechargeElse).
		mEditRechargeCountElse.setCursorVisible(false);// 设置光标不可见
		mTextUserName.setText(Conet.userName);// 获取本地保存的用户名
		mTextUserName.setTextSize(17);
		// 初始化默认为充值1000
		getMoney(mBtnRechargeCount1000);
	}

	private void initListener() {
		// 创建充值数量的监听事件
		mListenerRechargeCount = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideInputMethod();
				// Clicking the already selected amount skips the restyle and the recalculation;
				// only the width is reapplied.
				if (mRechargeCountLastFocus != view.getId()) {// 说明所点击的元素发生改变
					view.setBackgroundResource(R.drawable.float_window_btn_bond_share_down);// 标示被选中的县替换背景
					// The previous selection may be the EditText. The cast to Button below happens
					// only when the previous id is not the edit field's.
					findViewById(mRechargeCountLastFocus).setBackgroundResource(R.drawable.float_window_edittextbg_black);// 被未选中的显示方式

					// 设置返回内容为白色 以前被选中的返回内容为黑色
					if (view.getId() != R.id.float_window_rechargecount_else) {
						((Button) view).setTextColor(Color.WHITE);
					} else if (view.getId() == R.id.float_window_rechargecount_else) {
						mEditRechargeCountElse.setTextColor(Color.WHITE);
					}
					if (mRechargeCountLastFocus != R.id.float_window_rechargecount_else) {
						((Button) findViewById(mRechargeCountLastFocus)).setTextColor(Color.BLACK);
					} else {
						mEditRechargeCountElse.setTextColor(Color.BLACK);
					}

					// The new id is stored before getMoney, and getMoney casts the view to Button.
					// That cast holds because this listener is attached only to the three
					// fixed-amount buttons.
					mRechargeCountLastFocus = view.getId();
					getMoney(view);
				}
				((Button) view).setWidth(mWidthImage);
			}
		};
		// 输入其他金额的时候
		mListenerRechargeElse = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mEditRechargeCountElse.setCursorVisible(true);// 设置光标可见
				// The previous id differs from the edit field here, so it belongs to one of the
				// fixed buttons. That is why the Button cast below holds.
				if (mRechargeCountLastFocus != view.getId()) {// 说明所点击的元素发生改变
					view.setBackgroundResource(R.drawable.float_window_btn_bond_share_down);// 得到点击后的样式
					findViewById(mRechargeCountLastFocus).setBackgroundResource(R.drawable.float_window_edittextbg_black);
					((Button) findViewById(mRechargeCountLastFocus)).setTextColor(Color.BLACK);
					mEditRechargeCountElse.setTextColor(Color.WHITE);

					mRechargeCountLastFocus = view.getId();

					String _text = mEditRechargeCountElse.getText().toString().trim();
					// An empty field, or text equal to the float_window_digital_other string,
					// counts as amount 0. For example, switching to an empty field shows 0.
					if (_text != null && !"".equalsIgnoreCase(_text) && !getString(R.string.float_window_digital_other).equalsIgnoreCase(_text)) {
						methodOfGetMoney(Integer.parseInt(_text));
						mTextRechargeMoney.setText(mMoney + "");
					} else {
						methodOfGetMoney(0);
						mTextRechargeMoney.setText(mMoney + "");
					}

				}
				((EditText) view).setWidth(mWidthImage);
			}

		};
		mWatcher = new EditTextWatcher();
		// 充值方式的监听器
		mListenerRechargeWay = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideInputMethod();
				// The caifutong button returns before any restyle, so it can never become the
				// selected channel.
				if (R.id.float_window_rechargeway_caifutong == view.getId()) {
					return;
				}
				if (mRechargeWayLastFocus != view.getId()) {// 说明所点击的元素发生改变
					view.setBackgroundResource(R.drawable.float_window_btn_bond_share_down);
					// 设置返回内容为白色 以前被选中的返回内容为黑色
					((Button) view).setTextColor(Color.WHITE);
					findViewById(mRechargeWayLastFocus).setBackgroundResource(R.drawable.float_window_edittextbg_black);

					((Button) findViewById(mRechargeWayLastFocus)).setTextColor(Color.BLACK);

					mRechargeWayLastFocus = view.getId();
				}
				((Button) view).setWidth(mWidthImage2);
			}
		};
		// 金额充值监听
		mListenerRechargeNow = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInputMethod();
				// Amounts under 10 show the custom toast instead. The chuxuka and xinyongka
				// buttons both use the YEEPAY request, zhifubao uses ALIPAY, and no other channel
				// can be selected.
				if (mPerMoney >= 10) {
					// 通过获取指定的支付方式来完成充值
					if (mRechargeWayLastFocus == R.id.float_window_rechargeway_chuxuka || mRechargeWayLastFocus == R.id.float_window_rechargeway_xinyongka) {
						HttpUtil.getEpayUrl(Conet.userName, Conet.phone, mPerMoney + "", "YEEPAY", mHandler, HANDLER_PLATFORMCOIN_PAY_EPAY);
					} else if (mRechargeWayLastFocus == R.id.float_window_rechargeway_zhifubao) {
						HttpUtil.getAlipayUrl(Conet.userName, Conet.phone, mPerMoney + "", "ALIPAY", mHandler, HANDLER_PLATFORMCOIN_PAY_ZFBPAY);
					} 
				} else {
					showCustomToast();
				}
			}
		};
	}

	private void initEvent() {
		mBtnRechargeCount1000.setOnClickListener(mListenerRechargeCount);
		mBtnRechargeCount3000.setOnClickListener(mListenerRechargeCount);
		mBtnRechargeCount5000.setOnClickListener(mListenerRechargeCount);
		mEditRechargeCountElse.setOnClickListener(mListenerRechargeElse);
		mEditRechargeCountElse.addTextChangedListener(mWatcher);// 输入框内容实时变化的时候
		mBtnRechargeWayZFB.setOnClickListener(mListenerRechargeWay);
		mBtnRechargeWayCFT.setOnClickListener(mListenerRechargeWay);
		mBtnRechargeWayCXK.setOnClickListener(mListenerRechargeWay);
		mBtnRechargeWayXYK.setOnClickListener(mListenerRechargeWay);
		mBtnRechargeNow.setOnClickListener(mListenerRechargeNow);
	}

	/**
	 * editeText输入内容发生变化的判断
	 * 
	 */
	class EditTextWatcher implements TextWatcher {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		/**
		 * Cleans the custom amount. A lone "0" or any all-zero text is cleared, and a leading zero
		 * is dropped, so "05" becomes "5". Each setText here fires the watcher again with the
		 * corrected text.
		 */
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			int len = s.toString().length();
			if ((len == 1 && text.equals("0")) || (!text.equals("") && Integer.parseInt(text) == 0)) {
				s.clear();
				mEditRechargeCountElse.setText(s);
			} else if (!text.equals("") && text.substring(0, 1).equals("0")) {
				s.delete(0, 1);
				mEditRechargeCountElse.setText(s);
			}
			editStart = mEditRechargeCountElse.getSelectionStart();
			editEnd = mEditRechargeCountElse.getSelectionEnd();
			// 限制用户输入的最多为1W
			if (!text.equals("") && Integer.parseInt(text) > 10000) {
				// Over 10000, the character just before the cursor is removed. Typing 1 after
				// "10000" gives "100001", which goes back to "10000", and the cursor is restored
				// to where it was.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mEditRechargeCountElse.setText(s);
				mEditRechargeCountElse.setSelection(tempSelection);
				showCustomToast();

			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			temp = s;

		}

		/**
		 * This runs before afterTextChanged, so the preview is first computed from the raw text.
		 * It is computed again when the cleanup's setText fires the watcher.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String _str = s.toString().trim();
			if (!"".equalsIgnoreCase(_str)) {
				methodOfGetMoney(Integer.parseInt(_str));
			} else {
				methodOfGetMoney(0);
			}
			mTextRechargeMoney.setText(mMoney + "");
		}
	}

	/**
	 * Every non-edit tap calls this, which also hides the cursor again so the edit field looks
	 * unselected.
	 */
	private void hideInputMethod() {
		mEditRechargeCountElse.clearFocus();
		mEditRechargeCountElse.setCursorVisible(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditRechargeCountElse.getWindowToken(), 0);
	}

	/**
	 * 得到所选择充值的金额数目
	 */
	private long getMoneyOfChoice() {
		// Returns the amount of the current selection. For the edit field, empty or placeholder
		// text gives 0; for a button, its text is parsed as a number.
		long _money;
		if (mRechargeCountLastFocus == R.id.float_window_rechargecount_else) {
			String _strMoney = ((EditText) findViewById(mRechargeCountLastFocus)).getText().toString();
			if (_strMoney.equalsIgnoreCase(getString(R.string.float_window_digital_other)) || "".equalsIgnoreCase(_strMoney)) {
				_money = 0;
			} else {
				_money = Long.parseLong(_strMoney.trim());
			}
		} else {
			String _strMoney = ((Button) findViewById(mRechargeCountLastFocus)).getText().toString();
			_money = Long.parseLong(_strMoney.trim());
		}

		return _money;
	}

	private void getMoney(View view) {
		// Expects the button text to be a plain integer such as "1000".
		String _strMoney = ((Button) view).getText().toString().trim();
		methodOfGetMoney(Integer.parseInt(_strMoney));
		mTextRechargeMoney.setText(mMoney + "");
	}

	private void methodOfGetMoney(int money) {
		mPerMoney = money;

		// Takes the first rebate whose getRebate does not return -1. If the last one also returns
		// -1, the ratio goes back to 1. A null entry stops the search and keeps the previous
		// ratio, and a null or empty list leaves the ratio unchanged.
		if (mRebateList != null && mRebateList.size() != 0) {
			for (int i = 0; i < mRebateList.size(); i++) {
				Rebate bate = mRebateList.get(i);
				if (bate == null) {
					break;
				} else {
					int _rebate = bate.getRebate(mPerMoney);
					if (_rebate != -1) {
						mReDiscount = (float) _rebate / 100;
						break;
					} else if (i == mRebateList.size() - 1) {
						mReDiscount = 1;
					}
				}
			}
		}
		// The ratio is shown times ten, so 0.95 appears as "9.5".
		mTextDiscount.setText(mReDiscount * 10 + "");
		mTextRechargeHint.setText(mReDiscount * 10 + "");
		if (Conet.gameInfor != null) {
			mTextAfterRecharge.setText(mPerMoney + "");
		}
		// 计算优惠后的金额：根据折扣比例对优惠金额
		float _afterRebate = money * mReDiscount;
		// Rounds up, so 999 at 0.95 gives 949.05, shown as 950.
		mMoney = (int) (Math.ceil(_afterRebate));
	}

	/**
	 * The same toast is used for an amount below 10 and for one above 10000.
	 */
	private void showCustomToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(R.layout.float_window_platform_toast, null);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setView(layout1);
		toast.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Button widths are known only after layout, so they are read on focus gain. The widths of
		// the first button in each group are copied to the rest, and the click listeners reapply
		// them after restyling.
		if (hasFocus) {
			mWidthImage = mBtnRechargeCount1000.getWidth();
			mWidthImage2 = mBtnRechargeWayZFB.getWidth();
			setImageViewWidthCount();
			setImageViewWidthWay();
		}
	}

	/**
	 * Makes the three amount buttons and the edit field the same width.
	 */
	private void setImageViewWidthCount() {
		mBtnRechargeCount1000.setWidth(mWidthImage);
		mBtnRechargeCount3000.setWidth(mWidthImage);
		mBtnRechargeCount5000.setWidth(mWidthImage);
		mEditRechargeCountElse.setWidth(mWidthImage);

	}

	/**
	 * Makes the four channel buttons the same width as the zhifubao button.
	 */
	private void setImageViewWidthWay() {
		mBtnRechargeWayZFB.setWidth(mWidthImage2);
		mBtnRechargeWayCFT.setWidth(mWidthImage2);
		mBtnRechargeWayXYK.setWidth(mWidthImage2);
		mBtnRechargeWayCXK.setWidth(mWidthImage2);
	}


}
