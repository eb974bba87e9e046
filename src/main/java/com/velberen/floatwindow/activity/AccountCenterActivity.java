/*
 * Runs an account-center screen that swaps one sub-panel at a time inside a single content layout:
 * the account summary, the password change form and the phone binding form, plus service and more
 * panels. Each panel is inflated fresh and wired to the shared click listener or to its own inline
 * listeners. Requests go out through HttpUtil with mHandler as the reply target, and handleMessage
 * dispatches on msg.what to show toasts, persist a new password, record the bound phone, show the
 * coin balance or drive the code-resend countdown. mTime and mRunnable hold the countdown state,
 * and mOldPwd and mNewPwd carry a password from request to success. onCreate must build the
 * listener and handler before the first panel, because initViewAccount uses both.
 */
package com.velberen.floatwindow.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberen.activity.R;
import com.velberen.biz.UserDao;
import com.velberen.floatwindow.net.HttpUtil;
import com.velberen.util.Conet;
import com.velberen.util.Util;

import java.util.Map;

public class AccountCenterActivity extends FatherActivity {
    private TextView  mTextTitle;
    private TextView  mTextMoney;
    private TextView  mTextUserName;
    private TextView mtextusernameText;
    private TextView mTextmoneyText;
    
    private View      mChildView;
    private LinearLayout mLayoutContent;
    
    private TextView  mTextAccount;
    private TextView  mTextCustomService;
    private TextView  mTextMore;
    
    private View.OnClickListener mChildViewClickListener;
    
    private View.OnClickListener mClickListener;
    
    /**
     * View ids compared against the clicked view's id in mChildViewClickListener to pick the next
     * panel or action.
     */
    private int       mAccount_modify_pwd_textview = R.id.float_window_account_modify_pwd_textview;
    
    private int       mAccount_bond_phone_textview = R.id.float_window_account_bond_phone_textview;
    
    private int       mAccount_modify_pwd_btn_cancel = R.id.float_window_account_modify_pwd_btn_cancel;
    
    private int       mAccount_bond_phone_btn_get_identify_code = R.id.float_window_account_button_get_identify_code;
    
    private int       mAccount_bond_phone_btn_cancel = R.id.float_window_account_bond_phone_btn_cancel;
    
    private int       mAccount_service_textview_online_service = R.id.float_window_account_service_textview_online_service;
    
    private int       mAccount_service_textview_call_us = R.id.float_window_account_service_textview_call_us;
    
    private int       mMore_load_textview = R.id.float_window_more_load_textview;
    
    private UserDao   userDao;
    
    /**
     * Both are read from Conet when the instance is constructed, before onCreate runs;
     * resetShare_dao_pwd keeps mOldPwd equal to the last successfully changed password.
     */
    private String    mUser = Conet.userName;
    
    private String    mOldPwd = Conet.user.getPassword();
    
    private String    mNewPwd;
    
    private String mPhoneNum;
    
    /**
     * msg.what values that handleMessage dispatches on; the codes for replies to HttpUtil calls
     * are chosen by HttpUtil, except the platform-coin code, which is passed in explicitly.
     */
    public static int HANDLER_CHANGEPWD = 0;
    
    public static int HANDLER_BINDMOBILE = 1;
    
    public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 2;// arg1为1短信发送成功，否则不成功
    
    /**
     * Posted only from inside this class, by the resend button, by the countdown runnable and when
     * binding ends the countdown.
     */
    private static int HANDLER_TIME_UPDATE = 3;// 60s计时
    
    public static int HANDLER_PLATFORMCOIN = 4;// 平台币等信息返回
    
    private Handler  mHandler;
    
    private Runnable mRunnable;
    
    // 获取验证码按钮
    private Button    mButtonGetIdentifyCode;
    
    // 倒计时60秒秒数
    private int       mTime = 60;
    
    /**
     * "1" in the platform-coin reply means the balance fields are valid; any other value shows an
     * error toast.
     */
    private String    mStatus = "0";
    
    private String    mRebate;// 折扣信息
    
    private String    mUsableCoupon;// 可使用代金券数量
    
    private String    mCoupon;// 代金券数量
    
    private String    mPlatformCoin;// 平台币数量
    
    private Button velberen_g_buy_recharge_discount_list;// 充值折扣列表按钮
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_window_accountcenteractivity);
        
        mTextTitle = (TextView) findViewById(R.id.float_window_title_text_msg);
        mTextTitle.setText(R.string.float_window_account_center);
        
        mTextMoney = (TextView) findViewById(R.id.float_window_money);
        mTextMoney.setTextSize(17);
        
        mTextUserName = (TextView) findViewById(R.id.float_window_username);
        mTextUserName.setTextSize(17);
        mTextUserName.setText(Conet.userName);
        
        mtextusernameText = (TextView) findViewById(R.id.float_window_balance_account);
        mtextusernameText .setTextSize(17);
        
        mTextmoneyText = (TextView) findViewById(R.id.float_window_velberen_balance_money);
        mTextmoneyText.setTextSize(17);
        
        mLayoutContent = (LinearLayout) findViewById(R.id.float_window_layout_content);
        
        userDao = new UserDao(this);
        
        velberen_g_buy_recharge_discount_list = (Button) findViewById(R.id.velberen_g_buy_recharge_discount_list);
        velberen_g_buy_recharge_discount_list.setVisibility(View.GONE);
        // Order matters: initViewAccount attaches mChildViewClickListener and passes mHandler to
        // HttpUtil, so both must exist first.
        initListener();
        
        initHandler();
        
        initViewAccount();
        
    }
    
    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread from onCreate, so replies posted by HttpUtil are handled where views may be
        // touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                // Success is recognised only by an exact match of msg.obj with the success string;
                // either way the account panel is rebuilt, which also refetches the coin balance.
                if (msg.what == HANDLER_CHANGEPWD) {
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (msg.obj.toString().equals(getString(R.string.float_window_pwdmodify_succes))) {
                        resetShare_dao_pwd();
                    }
                    initViewAccount();
                    
                }else if (msg.what == HANDLER_BINDMOBILE) {
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // mPhoneNum was saved when the bind request was sent, so Conet.phone only
                    // changes on a confirmed bind, and reopening the panel then shows the masked
                    // number.
                    if (msg.obj.toString().equals(getString(R.string.float_window_bond_succes))) {
                        Conet.phone=mPhoneNum;
                    }
                }else if(msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE){
                    // arg1 == 1 means the SMS was sent, and only then does the per-second
                    // countdown start; on failure the button, disabled when clicked, is restored
                    // and the server's message is shown.
                    if (msg.arg1 == 1) {
                        Toast.makeText(getApplicationContext(), R.string.float_window_smg_succes, Toast.LENGTH_SHORT).show();
                        countDown();
                    }else{
                        mButtonGetIdentifyCode.setEnabled(true);
                        mButtonGetIdentifyCode.setClickable(true);
                        mButtonGetIdentifyCode.setBackgroundResource(R.drawable.float_window_btn_bond_share);
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }else if(msg.what == HANDLER_TIME_UPDATE){
                    // Each tick shows the remaining seconds; at zero the pending runnable is
                    // removed, the button is restored and mTime goes back to 60 for the next
                    // request. Args on the message are ignored here.
                    if (mTime > 0) {
                       mButtonGetIdentifyCode.setText(mTime+"s");
                    }else{
                        mHandler.removeCallbacks(mRunnable);
                        mButtonGetIdentifyCode.setEnabled(true);
                        mButtonGetIdentifyCode.setClickable(true);
                        mButtonGetIdentifyCode.setBackgroundResource(R.drawable.float_window_btn_bond_share);
                        mButtonGetIdentifyCode.setText(R.string.float_window_get_identify_code);
                        mTime = 60;
                    }
                }else if(msg.what == HANDLER_PLATFORMCOIN){
                    // Reply map keys read here are status, rebate, usable_coupon, coupon and
                    // money; only money is displayed, the others are just kept in fields.
                    Map<String, String> objRes=(Map<String, String>) msg.obj;
                    Log.e("****", "objRes: "+objRes.toString());
                    mStatus=objRes.get("status");
                    mRebate=objRes.get("rebate");
                    mUsableCoupon=objRes.get("usable_coupon");
                    mCoupon=objRes.get("coupon");
                    mPlatformCoin=objRes.get("money");
                    if (mStatus.equals("1")) {
                        mTextMoney.setText(mPlatformCoin);
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.float_window_get_lebi_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }
    
    private void initListener() {
        mChildViewClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // One listener serves the buttons of every sub-panel, so routing is by view id
                // rather than by listener instance.
                int _id = arg0.getId();
                if (_id == mAccount_modify_pwd_textview) {
                    initViewAccountModifyPwd();
                } else if (_id == mAccount_bond_phone_textview) {
                    initViewAccountBondPhone();
                } else if (_id == mAccount_modify_pwd_btn_cancel) {
                    initViewAccount();
                } else if(_id == mAccount_bond_phone_btn_cancel){
                    // Cancelling the bind form stops a running countdown and resets it to 60; the
                    // button is re-inflated next time, so it starts out enabled.
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mTime = 60;
                    }
                    initViewAccount();
                }else if(_id == mAccount_service_textview_online_service){
                    initViewCustomServiceOnline();
                }else if(_id == mAccount_service_textview_call_us){
                    initViewCustomServiceCallUs();
                }
                else if(_id == mMore_load_textview){
                    initViewMoreLoadMore();
                }
            }
        };
    }
    
    /**
     * Every return to the summary panel triggers a new balance request, whose reply lands in the
     * HANDLER_PLATFORMCOIN branch.
     */
    private void initViewAccount() {
        
        //获取平台币
        HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id + "", Conet.money + "", mHandler, HANDLER_PLATFORMCOIN);
        
        // Clearing first keeps exactly one sub-panel inside mLayoutContent.
        mLayoutContent.removeAllViews();
        mChildView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.float_window_accountcenteractivity_account, null);
        TextView _modifyPwd = (TextView) mChildView.findViewById(R.id.float_window_account_modify_pwd_textview);
        _modifyPwd.setOnClickListener(mChildViewClickListener);
        TextView _bondPhone = (TextView) mChildView
                .findViewById(R.id.float_window_account_bond_phone_textview);
        _bondPhone.setOnClickListener(mChildViewClickListener);
        mLayoutContent.addView(mChildView);
    }
    
    private void initViewAccountModifyPwd() {
        mLayoutContent.removeAllViews();
        mChildView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.float_window_accountcenteractivity_account_modify_pwd, null);
        TextView _textView_account_number = (TextView) mChildView
                .findViewById(R.id.float_window_account_textview_account_number);
        TextView _textView_account_pwd = (TextView) mChildView
                .findViewById(R.id.float_window_account_textview_account_pwd);
        _textView_account_number.setText(Conet.user.getUsername());
        // Account name and current password come from Conet.user, not from the fields, so they
        // reflect any password already changed in this session.
        _textView_account_pwd.setText(Conet.user.getPassword());
        final EditText _edittext_account_new_pwd = (EditText) mChildView
                .findViewById(R.id.float_window_account_edittext_new_pwd);
        Button _btnSure = (Button) mChildView.findViewById(R.id.float_window_account_modify_pwd_btn_sure);
        _btnSure.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // judgePassInvalid returns HttpUtil.STRINGVALID or an error message to toast; if
                // getText() is null the toast shows an empty string.
                Editable _temp = _edittext_account_new_pwd.getText();
                String _response = "";
                if (_temp != null) {
                    _response = HttpUtil.judgePassInvalid(mUser, _temp.toString(), mOldPwd);
                    if (_response.equals(HttpUtil.STRINGVALID)) {
                        // mNewPwd is set before the request because resetShare_dao_pwd reads it
                        // when the success reply arrives.
                        mNewPwd = _temp.toString();
                        HttpUtil.changePass(mUser, mOldPwd, mNewPwd, mHandler);
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), _response, Toast.LENGTH_SHORT).show();
            }
        });
        
        Button _btnCancel = (Button) mChildView.findViewById(R.id.float_window_account_modify_pwd_btn_cancel);
        _btnCancel.setOnClickListener(mChildViewClickListener);
        mLayoutContent.addView(mChildView);
    }
    
    /**
     * Stores the new password in four places: mOldPwd for the next change, Conet.user in memory,
     * the user table through Util and the "userInfor.xml" preferences under "passWord"; commit
     * writes synchronously.
     */
    private void resetShare_dao_pwd() {
        mOldPwd = mNewPwd;
        Conet.user.setPassword(mNewPwd);
        Util.updataUserPassword(userDao, mUser, mNewPwd);
        SharedPreferences pfUser = getSharedPreferences("userInfor.xml", MODE_PRIVATE);//写入管理文件
        SharedPreferences.Editor _editor = pfUser.edit();
        _editor.putString("passWord", mNewPwd);
        _editor.commit();
    }
    
    
    private void initViewAccountBondPhone() {
        mLayoutContent.removeAllViews();
        mChildView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.float_window_accountcenteractivity_account_bond_phone, null);
        final EditText _edittext_phone_number = (EditText) mChildView
                .findViewById(R.id.float_window_account_edittext_phone_number);
        final EditText _edittext_msg_identify_code = (EditText) mChildView
                .findViewById(R.id.float_window_account_edittext_msg_identify_code);
        TextView _textView_msg_identifyCode = (TextView) mChildView
                .findViewById(R.id.float_window_account_textview_identifycode);
        TextView  _textView_msg_account_number = (TextView) mChildView
                .findViewById(R.id.float_window_textview_account_number);
        _textView_msg_account_number.setText(Conet.user.getUsername());
        LinearLayout _layout_msg_identifyCode = (LinearLayout) mChildView
                .findViewById(R.id.float_window_account_layout_msg_identifycode);
        LinearLayout _layout_msg_phoneNumber = (LinearLayout) mChildView
                .findViewById(R.id.float_window_account_layout_phone_number);
        mButtonGetIdentifyCode = (Button) mChildView
                .findViewById(R.id.float_window_account_button_get_identify_code);
        // On a valid number the SMS is requested, the button is disabled and a tick is posted at
        // once so the button shows "60s" before any reply; the per-second runnable starts only
        // when the success reply arrives.
        mButtonGetIdentifyCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Editable _temp = _edittext_phone_number.getText();
                String _response = "";
                if (_temp != null) {
                    _response = HttpUtil.judgePhoneNumberInvalid(_temp.toString());
                    if (_response.equals(HttpUtil.STRINGVALID)) {
                        HttpUtil.sendMessage(mUser, _temp.toString(), mHandler);
                        mButtonGetIdentifyCode.setEnabled(false);
                        mButtonGetIdentifyCode.setClickable(false);
                        mButtonGetIdentifyCode.setBackgroundResource(R.drawable.float_window_btn_identify_code_down);
                        mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1).sendToTarget(); 
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), _response, Toast.LENGTH_SHORT).show();
            }
        });
        
        Button _btnSure = (Button) mChildView.findViewById(R.id.float_window_account_bond_phone_btn_sure);
        Button _btnCancel = (Button) mChildView.findViewById(R.id.float_window_account_bond_phone_btn_cancel);       
        // An already bound phone makes the form read-only: the code row and both buttons are
        // hidden and the number is masked, e.g. "13812345678" becomes "138" + "****" + "5678".
        if (!Conet.phone.equals("")) {
            _textView_msg_identifyCode.setVisibility(View.GONE);
            _layout_msg_identifyCode.setVisibility(View.GONE);
            _layout_msg_phoneNumber.setBackgroundResource(R.color.float_window_grey);
            _edittext_phone_number.setFocusable(false);
            _edittext_phone_number.setText(Conet.phone.substring(0, 3)+"****"+Conet.phone.substring(Conet.phone.length()-4, Conet.phone.length()));
            _btnSure.setVisibility(View.GONE);
            _btnCancel.setVisibility(View.GONE);
        }else {
            // Sure and cancel get listeners only in the unbound case, since they are hidden
            // otherwise.
            _btnSure.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    
                    Editable _temp = _edittext_phone_number.getText();
                    Editable _tempCode = _edittext_msg_identify_code.getText();
                    String _response = "";
                    if (_temp != null) {
                        _response = HttpUtil.judgePhoneNumberInvalid(_temp.toString());
                        if (_response.equals(HttpUtil.STRINGVALID)) {
                            // A non-empty verification code is required; otherwise the hint string
                            // replaces the empty response and is toasted.
                            if (_tempCode != null && !"".equals(_tempCode.toString())) {
                                HttpUtil.bindMobile(mUser, _temp.toString(), _tempCode.toString(), mHandler);
                                // Kept so the HANDLER_BINDMOBILE success branch can copy it into
                                // Conet.phone.
                                mPhoneNum=_temp.toString();
                                if (mRunnable != null) {
                                    mHandler.removeCallbacks(mRunnable);
                                    // Setting mTime to 0 and posting a tick makes the handler take
                                    // its zero branch, which restores the button and resets mTime
                                    // to 60.
                                    mTime = 0;// 结束倒计时，按钮恢复以便重新获取
                                    mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
                                }
                                return;
                            }
                            _response = getString(R.string.float_window_hint_identify_code);
                        }
                    }
                    Toast.makeText(getApplicationContext(), _response, Toast.LENGTH_SHORT).show();
                }
            });
            
            _btnCancel.setOnClickListener(mChildViewClickListener);
        }
        

        mLayoutContent.addView(mChildView);
    }
    
    /**
     * Builds the service panel; its two entries route through the shared listener to the
     * "developing..." toasts below.
     */
    private void initViewCustomService() {
        mLayoutContent.removeAllViews();
        mChildView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.float_window_accountcenteractivity_account_service, null);
        TextView _onlineService = (TextView) mChildView
                .findViewById(R.id.float_window_account_service_textview_online_service);
        _onlineService.setOnClickListener(mChildViewClickListener);
        TextView _callUs = (TextView) mChildView.findViewById(R.id.float_window_account_service_textview_call_us);
        _callUs.setOnClickListener(mChildViewClickListener);
        mLayoutContent.addView(mChildView);
    }
    
    private void initViewCustomServiceOnline() {
        Toast.makeText(getApplicationContext(), "developing...", Toast.LENGTH_SHORT).show();
    }
    
    private void initViewCustomServiceCallUs() {
        Toast.makeText(getApplicationContext(), "developing...", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Builds the more panel; its entry routes through the shared listener to initViewMoreLoadMore.
     */
    private void initViewMore() {
        mLayoutContent.removeAllViews();
        mChildView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.float_window_accountcenteractivity_account_more, null);
        TextView _loadMore = (TextView) mChildView.findViewById(R.id.float_window_more_load_textview);
        _loadMore.setOnClickListener(mChildViewClickListener);
        mLayoutContent.addView(mChildView);
    }
    
    private void initViewMoreLoadMore() {
        Toast.makeText(getApplicationContext(), "developing...", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Each run decrements mTime and reschedules itself one second later while mTime > 0, then
     * posts a tick. Trace from 60: first run gives 59 and shows "59s"; the run that reaches 0
     * still schedules one more run, but its tick takes the zero branch, which removes that pending
     * run and resets mTime to 60.
     */
    private void countDown() {
        mRunnable = new Runnable() {
            
            @Override
            public void run() {
                if (mTime > 0) {
                    mTime--;
                    mHandler.postDelayed(this, 1000);
                }
                mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget(); 
            }
        };
        // A zero delay starts the first decrement on the next loop pass instead of inside the
        // reply handling.
        mHandler.postDelayed(mRunnable, 0);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a scheduled countdown run so it does not keep rescheduling itself after the
        // activity is gone.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
