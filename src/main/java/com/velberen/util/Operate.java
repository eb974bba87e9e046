/*
 * Static entry points for a game SDK: init loads game information, payMoney fetches the user's
 * rebates, coupons, wallet balance and bound cards before opening a recharge screen, and payfinish
 * polls an order's status until it settles. Each network call runs on its own thread and reports
 * back by sending a numbered message to the shared handler, which runs the callbacks and starts
 * activities on the thread whose Looper it is bound to. State passes between these steps through
 * static fields here and in Conet, so init should run before payment calls, and a second
 * concurrent payment overwrites the context, amount and card list of the first.
 */
package com.velberen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velberen.activity.BuyRechargeActivity;
import com.velberen.activity.BuyRechargeDialogActivity;
import com.velberen.activity.MainPagerActivityDialog;
import com.velberen.activity.R;
import com.velberen.bean.Body;
import com.velberen.bean.MsgKey;
import com.velberen.bean.MsgManager;
import com.velberen.bean.MsgTask;
import com.velberen.bean.User;
import com.velberen.biz.FatherBiz;
import com.velberen.biz.GameInforBiz;
import com.velberen.floatwindow.net.HttpUtil;
import com.velberen.floatwindow.util.FloatView;
import com.velberen.floatwindow.util.Rebate;
import com.velberen.pays.Post;
import com.velberen.view.MyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Operate {

	/**
	 * Activity passed to payMoney; the handler uses it to start the recharge activities and stop
	 * the service, so it must be set before any card-list or order-status message arrives.
	 */
	private static Activity context;
	/**
	 * Activity passed to init; it is only stored here.
	 */
	private static Activity activity;
	public static CallbackListener backListener;
	public static LoadPayCallBackLinstener loadPayBackLinstener;
	/**
	 * Key of the first status-polling task started by payfinish; success, failure and the failure
	 * message all remove the task registered under this key.
	 */
	static MsgKey msgkey;
	/**
	 * Failure text from the order-status response, written by the polling thread just before it
	 * sends message 9 so the handler can pass it to payFail.
	 */
	static String messages;
	/**
	 * Bound cards from the last card-list response, filled by background threads and read by the
	 * handler and methodOfGetMoney; a null or empty list sends the user to BuyRechargeActivity
	 * instead of the card-picking dialog.
	 */
	private static ArrayList<Body> arraylist = null;
	private static MsgTask msgTask;
	private static String orderStatusUrl = "http://api.gamepay.example/payment/orderStatus";
	private static String YiPayBindResult;
	private static String YeeUrlBindStr = "http://api.gamepay.example/yeepayment/payment/bindList";
	private static GameInforBiz biz;
	private static Dialog rechargDialog;// 充值额度弹窗
	public static PayCallBack payCallBack;
	private static WindowManager mWindowManager;
	public static Intent isReLandIntent = null;
	public static boolean issuccess = false;
	private static String PayStatus;
	/**
	 * Not assigned in this class; on a final success or failure the handler stops this service
	 * through context and clears the field.
	 */
	public static Intent startServiceIntent;
	private static User user;// 用户信息
	private static String platformCardUrl = "http://api.gamepay.example/wallet/mMoney";// 平台获取返利、优惠券、绑定列表URL
	private static String platformResult;// 平台获取返利、优惠券、绑定列表接口返回值
	private static PopupWindow mPopupWindow;

	/**
	 * Stores the game hook in Conet.
	 */
	public static void setOperateGame(OperateGame operateGame) {
		Conet.operateGame = operateGame;
	}
	/**
	 * 打开平台
	 * 
	 * @param activity
	 */
	public static void startMain(Activity activity) {
		// Opens the platform dialog; tapping outside it does not close it.
		MainPagerActivityDialog mDialog = new MainPagerActivityDialog(activity,
				R.style.velberen_myDialogTheme);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}
	/**
	 * 初始化
	 * @param activity
	 */
	public static void init(Activity activity, String gid,
			String packageName, String mainActivity,
			CallbackListener callBack,
			LoadPayCallBackLinstener loadPayCallback) {
		// Stores the game id, package, main activity and callbacks before the request starts,
		// because the handler calls backListener.init with the request's outcome.
		Conet.gid = gid;
		Operate.activity = activity;
		Conet.packageName = packageName;
		Conet.mainActivity = mainActivity;
		Operate.backListener = callBack;
		Operate.loadPayBackLinstener = loadPayCallback;
		getGameInformation(activity);
	}
	/**
	 * 支付
	 * @param context
	 * @param sId
	 * @param money
	 * @param extra
	 */
	public static void payMoney(Activity context, int sId, int money,
			String extra) {
		// Saves the order in Conet, where getCard sends the amount as cash and methodOfGetMoney
		// later applies the discount; the dialog shown here is dismissed once the card-list reply
		// reaches methodOfGetMoney. This overload keeps whatever payCallBack an earlier call set.
		Conet.sid = sId;
		Conet.money = money;
		Conet.extra = extra;
		Operate.context = context;
		rechargDialog = MyDialog.getDialog(context);
		rechargDialog.show();
		getCard();
	}
	public static void payMoney(Activity context, int sId, int money,
			String extra, PayCallBack call) {
		// Same as the first overload, but also registers the callback that the handler calls with
		// the final order status.
		Conet.sid = sId;
		Conet.money = money;
		Conet.extra = extra;
		Operate.context = context;
		Operate.payCallBack = call;
		rechargDialog = MyDialog.getDialog(context);
		rechargDialog.show();
		getCard();
	}
	/**
	 * 获得游戏信息
	 * @param activity
	 */
	public static void getGameInformation(final Activity activity) {
		// Status 0 parses the game information into Conet and sends 3, while status 1 or an
		// IOException sends 2; any other status sends nothing, so backListener is never called.
		new Thread() {
			public void run() {
				biz = new GameInforBiz();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("g", "get");
				params.put("gid", Conet.gid);
				params.put("new", "true");
				try {
					String strResult = FatherBiz.getString(
							Util.SplitJointStr(params), false);
					int result = FatherBiz.getResult(strResult);// 调用方法得到状态码
					if (result == 0) {
						Conet.gameInfor = biz.getGameInformation(strResult);
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else if (result == 1) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	/**
	 * 普通支付
	 */
	public static void getMoney() {
		// Recomputes the payable amount from the stored order amount and opens the recharge
		// screen.
		methodOfGetMoney(Conet.money);
	}
	private static void methodOfGetMoney(int money) {
		Conet.money = money;
		// Uses the first rebate tier whose getRebate returns anything but -1, e.g. 95 gives
		// mReDiscount 9 by integer division. If no tier matches, the last pass sets 10, meaning
		// full price. A null entry stops the search and, like a null or empty list, leaves
		// mReDiscount at its previous value.
		if (null != Conet.mRebateList && Conet.mRebateList.size() != 0) {
			for (int index = 0; index < Conet.mRebateList.size(); index++) {
				Rebate mBate = Conet.mRebateList.get(index);
				if (mBate == null) {
					break;
				}
				int reBate = mBate.getRebate(Conet.money);
				if (reBate != -1) {
					Conet.mReDiscount = reBate / 10;
					break;
				}
				if (index == Conet.mRebateList.size() - 1) {
					Conet.mReDiscount = 10;
				}
			}
		}
		// The discount is in tenths, rounded up: mReDiscount 9 and money 99 give ceil(89.1) = 90.
		Conet.mMoney = (int) Math.ceil(Conet.mReDiscount * money / 10.0);
		if (rechargDialog != null) {
			rechargDialog.dismiss();
		}
			// With bound cards, the card-picking dialog activity receives them as parcelables
			// under BodyList; otherwise the plain recharge activity opens.
			if (arraylist != null && arraylist.size() > 0) {
				Intent intent2 = new Intent(context,
						BuyRechargeDialogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("BodyList", arraylist);
				intent2.putExtras(bundle);
				context.startActivity(intent2);
			} else {
				Intent intent = new Intent(context, BuyRechargeActivity.class);
				context.startActivity(intent);
			}
	}

	/**
	 * 创建悬浮窗
	 * 
	 * @param pContext
	 *            上下文对象
	 * @param pointX
	 *            初始坐标x
	 * @param pointY
	 *            初始坐标y
	 * @param useLastPoint
	 *            是否启用最近一次关闭时的坐标显示，true启用，false不启用
	 */
	public static void showFloatView(Activity pContext, int pointX, int pointY,
			boolean useLastPoint) {
		// Delegates to FloatView; the last flag chooses between the given coordinates and those
		// saved when the window was last closed.
		FloatView.showFloatView(pContext, pointX, pointY, useLastPoint);
	}

	/**
	 * 销毁启用的悬浮窗
	 * 
	 * @param pContext
	 *            上下文对象
	 */
	public static void destoryFloatView(Context pContext) {
		FloatView.destoryFloatView(pContext);
	}

private static void getCard() {
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			// The encryptkey is the MD5 of the last ten characters of the MD5 of a string built
			// from the user id; quickPay and quickPayAndMoneylist repeat the same derivation.
			String _binds_orderInfo = MD5.getMD5("bindlist_type_2_by_id_"
					+ Conet.uid);
			_binds_orderInfo = _binds_orderInfo.substring(
					_binds_orderInfo.length() - 10,
					_binds_orderInfo.length());
			Map<String, Object> _objRes = new HashMap<String, Object>();
			// Status defaults to "0" so the handler finds a value even when the response lacks
			// one.
			_objRes.put("status", "0");
			 NameValuePair[] _pair = new NameValuePair[] {
				new NameValuePair("identity_id", Conet.uid),
				new NameValuePair("identity_type", "2"),
				new NameValuePair("encryptkey", MD5.getMD5(_binds_orderInfo)),
				new NameValuePair("sid", Conet.session_id),
				new NameValuePair("cash", Conet.money + ""),
				new NameValuePair("device", "android")};
			String _response = HttpUtil.getData(platformCardUrl, _pair);
			Message msg = new Message();
			// Only a non-empty response that parses as JSON sets message 6; otherwise the message
			// goes out with what 0, which the handler's default branch ignores.
			if (null != _response && !"".equals(_response)) {
				try {
					JSONObject _obj = new JSONObject(_response);
					if (_obj.has("status")) {
						_objRes.put("status", _obj.getInt("status") + "");
						}
						if (_obj.has("rebates")) {
							JSONArray array = _obj.getJSONArray("rebates");
							ArrayList<Rebate> mRebate = HttpUtil.parseList(array);
							_objRes.put("rebates", mRebate);
						}
						if (_obj.has("usable_coupon"))
							_objRes.put("usable_coupon",
									_obj.getInt("usable_coupon") + "");
						if (_obj.has("coupon"))
							_objRes.put("coupon", _obj.getString("coupon"));
						if (_obj.has("money"))
							_objRes.put("money", _obj.getString("money"));
						// The card list is replaced only when the response has cardlist; without
						// it the list from an earlier call is kept.
						if (_obj.has("cardlist")) {
							arraylist = new ArrayList<Body>();

							String cardlist = _obj.getString("cardlist");
							JSONArray arry = new JSONArray(cardlist);
							for (int i = 0; i < arry.length(); i++) {

								JSONObject listobject = arry.getJSONObject(i);
								Body body = new Body();
								if (listobject.has("bindid"))
									body.setBindid(listobject.getString("bindid"));
								if (listobject.has("card_last"))
									body.setCard_last(listobject
											.getString("card_last"));
								String cardName = "";
								// The last three characters of card_name become the card type and
								// the rest the name, e.g. ABCDEFG gives name ABCD and type EFG;
								// the name must have at least three characters or substring
								// throws.
								if (listobject.has("card_name")) {
									cardName = listobject.getString("card_name");
									int num = cardName.length() - 3;
									String type = cardName.substring(num);
									String name = cardName.substring(0, num);
									body.setCard_name(name);
									body.setCard_type(type);
								}
								arraylist.add(body);
							}
						}
						msg.obj = _objRes;
						msg.what = 6;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			handler.sendMessage(msg);
		}
	}).start();
}	

	/**
	 * Fetches the bound-card list on a background thread. A response with cardlist sends message
	 * 5, so the handler dismisses the dialog and opens a recharge screen. A response with
	 * error_msg sends 0, which the handler ignores.
	 */
	public static void quickPay() {
		String _binds_orderInfo = MD5.getMD5("bindlist_type_2_by_id_"
				+ Conet.uid);
		_binds_orderInfo = _binds_orderInfo.substring(
				_binds_orderInfo.length() - 10, _binds_orderInfo.length());
		final NameValuePair[] binds_orderInfo = new NameValuePair[] {
				new NameValuePair("identity_id", Conet.uid),
				new NameValuePair("identity_type", "2"),
				new NameValuePair("encryptkey", MD5.getMD5(_binds_orderInfo)),
				new NameValuePair("sid", Conet.session_id),
				new NameValuePair("cash", Conet.money + ""),
				new NameValuePair("device", "android") };
		new Thread(new Runnable() {
			public void run() {

				JSONObject obj;
				YiPayBindResult = Post.getData(platformCardUrl,
						binds_orderInfo);
				// The list is cleared before the response is checked, so a null response or one
				// without cardlist leaves it empty and sends no message 5.
				arraylist = new ArrayList<Body>();
				if (YiPayBindResult != null) {
					try {
						obj = new JSONObject(YiPayBindResult);
						if (obj.has("cardlist")) {

							String cardlist = obj.getString("cardlist");
							JSONArray arry = new JSONArray(cardlist);
							for (int i = 0; i < arry.length(); i++) {

								JSONObject listobject = arry.getJSONObject(i);
								Body body = new Body();
								if (listobject.has("bindid"))
									body.setBindid(listobject.getString("bindid"));
								if (listobject.has("card_last"))
									body.setCard_last(listobject
											.getString("card_last"));
								String cardName = "";
								if (listobject.has("card_name")) {
									cardName = listobject.getString("card_name");
									int num = cardName.length() - 3;
									String type = cardName.substring(num);
									String name = cardName.substring(0, num);
									body.setCard_name(name);
									body.setCard_type(type);
								}
								arraylist.add(body);
							}
							Message msg = new Message();
							msg.what = 5;

							handler.sendMessage(msg);
						} else if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
							System.out.println("error_msg==="
									+ error_msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Like quickPay, but posts to the bind-list URL with the given cash string and sends the user
	 * id as uid instead of identity_id.
	 */
	public static void quickPayAndMoneylist(String cash) {
		String _binds_orderInfo = MD5.getMD5("bindlist_type_2_by_id_"
				+ Conet.uid);
		_binds_orderInfo = _binds_orderInfo.substring(
				_binds_orderInfo.length() - 10, _binds_orderInfo.length());
		final NameValuePair[] binds_orderInfo = new NameValuePair[] {
				new NameValuePair("uid", Conet.uid),
				new NameValuePair("sid", Conet.session_id),
				new NameValuePair("cash",cash ),
				new NameValuePair("device", "android"),
				new NameValuePair("identity_type", "2"),
				new NameValuePair("encryptkey", MD5.getMD5(_binds_orderInfo)) };
		new Thread(new Runnable() {
			public void run() {

				JSONObject obj;
				YiPayBindResult = Post.getData(YeeUrlBindStr,
						binds_orderInfo);
				arraylist = new ArrayList<Body>();
				if (YiPayBindResult != null) {
					try {
						obj = new JSONObject(YiPayBindResult);
						if (obj.has("cardlist")) {

							String cardlist = obj.getString("cardlist");
							JSONArray arry = new JSONArray(cardlist);
							for (int i = 0; i < arry.length(); i++) {

								JSONObject listobject = arry.getJSONObject(i);
								Body body = new Body();
								if (listobject.has("bindid"))
									body.setBindid(listobject.getString("bindid"));
								if (listobject.has("card_last"))
									body.setCard_last(listobject
											.getString("card_last"));
								String cardName = "";
								if (listobject.has("card_name")) {
									cardName = listobject.getString("card_name");
									int num = cardName.length() - 3;
									String type = cardName.substring(num);
									String name = cardName.substring(0, num);
									body.setCard_name(name);
									body.setCard_type(type);
								}
								arraylist.add(body);
							}
							Message msg = new Message();
							msg.what = 5;

							handler.sendMessage(msg);
						} else if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
							System.out.println("error_msg==="
									+ error_msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Starts status checks for an order. Status 1 sends message 8 for success, 0 stores msg and
	 * sends 9 for failure, and 3 schedules a follow-up task through MsgManager after one second
	 * with attempt number 1; other statuses and unparseable responses do nothing.
	 */
	public static void payfinish(final String orderid) {
		// The key is generated once and handed to the scheduled task, so later checks reuse it.
		final String keys = MD5.Stringmd5();
		final NameValuePair[] binds_orderInfo = new NameValuePair[] {
				new NameValuePair("orderid", orderid),
				new NameValuePair("key", keys) };
		new Thread(new Runnable() {
			public void run() {
				PayStatus = Post.getData(orderStatusUrl, binds_orderInfo);
				if (PayStatus!=null && !PayStatus.equals("")) {
				JSONObject obj;
					try {
						obj = new JSONObject(PayStatus);
						if (obj.has("status")) {
							int statu = obj.getInt("status");
							switch (statu) {
							case 1:
								Message msg1 = new Message();
								msg1.what = 8;
								handler.sendMessage(msg1);
								break;
							case 3:
								// Each order that needs polling increments taskIndex, so its task
								// key differs from earlier ones.
								Conet.taskIndex++;
								msgkey = new MsgKey();
								msgkey.setIndex(Conet.taskIndex);
								msgTask = new MsgTask(1* 1000L, msgkey,keys, orderid, 1 );
								MsgManager.startMsgTask(msgkey, msgTask);
								break;
							case 0:
								messages = obj.getString("msg");
								Message msg2 = new Message();
								msg2.what = 9;
								handler.sendMessage(msg2);
								break;
							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Follow-up status check for the given attempt number. Final statuses 1 and 0 report through
	 * the handler and remove the task under msgkey; status 3 schedules the next attempt.
	 */
	public static void payfinishagain(final String orderid, final String key,
			int taskindex, int number) {
		final NameValuePair[] binds_orderInfo = new NameValuePair[] {
				new NameValuePair("orderid", orderid),
				new NameValuePair("key", key) };
		final int taskIndex = taskindex;
		final int num = number;
		new Thread(new Runnable() {
			public void run() {
				PayStatus = Post.getData(orderStatusUrl, binds_orderInfo);
				if (PayStatus!=null && !PayStatus.equals("")) {
				JSONObject obj;
					try {
						obj = new JSONObject(PayStatus);
						if (obj.has("status")) {
							int statu = obj.getInt("status");
							switch (statu) {
							case 1:
								Message msg1 = new Message();
								msg1.what = 8;
								handler.sendMessage(msg1);
								MsgManager.removeMsgTask(msgkey);
								break;
							case 0:
								messages = obj.getString("msg");
								Message msg2 = new Message();
								msg2.what = 9;
								handler.sendMessage(msg2);
								MsgManager.removeMsgTask(msgkey);
								break;
							case 3:
								MsgKey msgkey3 = new MsgKey();
								msgkey3.setIndex(taskIndex);
								// Delay by attempt: 1 waits 2 s, 2 and 3 wait 5 s, 4 and 5 wait 10
								// s, and 6 waits five minutes. Attempt 7 reports failure with the
								// response's msg and schedules nothing; any other number leaves
								// the delay at 0.
								long alarm = 0;
								// polling interval grows with each retry
								switch (num) {
								case 1:
									alarm = 2* 1000L;
									break;
								case 2:
									alarm = 5 * 1000L;
									break;
								case 3:
									alarm = 5* 1000L;
									break;
								case 4:
									alarm = 10* 1000L;
									break;
								case 5:
									alarm = 10* 1000L;
									break;
								case 6:
									alarm = 5 * 60* 1000L;
									break;
								case 7:
									messages = obj.getString("msg");
									Message msg4 = new Message();
									msg4.what = 9;
									handler.sendMessage(msg4);
									return;
								default:
									break;
								}
								// The next task carries num + 1, so after attempt 6 the chain ends
								// at attempt 7.
								int index = num + 1;
								msgTask = new MsgTask(alarm, msgkey3, key,
										orderid, index);
								MsgManager.startMsgTask(msgkey3, msgTask);
								break;

							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		// The Handler is built with the no-argument constructor in a static initializer, so it
		// runs on the Looper of the thread that first loads Operate. That thread must have a
		// Looper, normally the main thread, for the dialogs, activities and callbacks here.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				backListener.init(false);
				break;
			case 3:
				// Game information counts as loaded only when Conet.gamedata is non-empty;
				// gamedata must not be null here.
				if (Conet.gamedata.equals("")) {
					backListener.init(false);
				} else {
					backListener.init(true);
				}
				break;
			case 4:
				if (rechargDialog != null) {
					rechargDialog.dismiss();
				}
				break;
			case 5:
				if (rechargDialog != null) {
					rechargDialog.dismiss();
				}
				
					if (arraylist != null && arraylist.size() > 0) {
						Intent intent1 = new Intent(context,
								BuyRechargeDialogActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putParcelableArrayList("BodyList", arraylist);

						intent1.putExtras(bundle1);
						context.startActivity(intent1);

					} else {
						Intent intent = new Intent(context,
								BuyRechargeActivity.class);
						context.startActivity(intent);
					}
				
				
				break;
			case 6:
				// 获取解析数据
				Map<String, Object> _objRes = (Map<String, Object>) msg.obj;
				// Copies getCard's parsed values into Conet before getMoney reads the rebate list;
				// a missing key stores null, and a null rebate list skips the discount search.
				Conet.mStatus = (String) _objRes.get("status");
				Conet.mRebateList = (ArrayList<Rebate>) _objRes.get("rebates");
				Conet.platAvailableMoney = (String) _objRes.get("usable_coupon");
				Conet.coupon = (String) _objRes.get("coupon");
				Conet.WallMoney = (String) _objRes.get("money");
				getMoney();
				break;
			case 8:
				// The success callback receives Conet.uid as its first argument and the
				// undiscounted Conet.money as the count.
				if (payCallBack != null) {
					payCallBack.paySuccess(Conet.uid, Conet.money);
				}
				if (startServiceIntent != null) {
					context.stopService(startServiceIntent);
					startServiceIntent = null;
				}
				break;
			case 9:
				// Removes the task registered under msgkey before reporting the failure.
				MsgManager.removeMsgTask(msgkey);
				if (payCallBack != null) {
					payCallBack.payFail(messages);
				}
				if (startServiceIntent != null) {
					context.stopService(startServiceIntent);
					startServiceIntent = null;
				}
				break;
			default:
				break;
			}
		}
	};
	
	
}
