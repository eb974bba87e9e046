/*
 * Demo host screen. Four buttons drive payment, the update check, and showing or removing the
 * float window through Operate. onCreate ends by calling Operate.init with game id "1001", this
 * package and this class as the main activity. On success the init callback toasts and calls
 * Operate.startMain; the second callback toasts the flag reported when the payment screen returns.
 * payCallBack toasts the result of payMoney.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.velberen.activity.R;
import com.velberen.util.CallbackListener;
import com.velberen.util.LoadPayCallBackLinstener;
import com.velberen.util.Operate;
import com.velberen.util.PayCallBack;

/**
 * 游戏入口：初始化SDK，支付、悬浮窗、检查更新
 */
public class MainActivity extends Activity {
	private Button payBtn, updateBtn, floatOnBtn, floatOffBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_activity_main);

		payBtn = (Button) findViewById(R.id.main_btn1);
		updateBtn = (Button) findViewById(R.id.main_btn2);
		floatOnBtn = (Button) findViewById(R.id.btn1);
		floatOffBtn = (Button) findViewById(R.id.btn2);

		// 支付：固定的游戏道具，区服1，30元
		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Operate.payMoney(MainActivity.this, 1, 30, "extra-info",
						payCallBack);
			}
		});
		// 检查更新
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						UpdateActivity.class);
				// Sends the "fromId" extra as "uc" to UpdateActivity.
				intent.putExtra("fromId", "uc");
				startActivity(intent);
			}
		});
		// 打开悬浮窗
		floatOnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Operate.showFloatView(MainActivity.this, 0, 200, true);
			}
		});
		// 关闭悬浮窗
		floatOffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Operate.destoryFloatView(MainActivity.this);
			}
		});

		// Called after every listener is set; the demo sends its main activity's class name here
		// for the SDK to return to.
		Operate.init(this, "1001", getPackageName(),
				MainActivity.class.getName(), new CallbackListener() {
					@Override
					public void init(boolean flag) {
						// Only a true result opens the platform login; false just shows a toast.
						if (flag) {
							Toast.makeText(MainActivity.this, "初始化成功",
									Toast.LENGTH_SHORT).show();
							// 打开平台登录
							Operate.startMain(MainActivity.this);
						} else {
							Toast.makeText(MainActivity.this, "初始化失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new LoadPayCallBackLinstener() {
					@Override
					public void isPayBack(boolean flag) {
						Toast.makeText(MainActivity.this, "支付界面返回：" + flag,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A field initialised at construction, so it is already set before onCreate wires the pay
	 * button that uses it.
	 */
	private PayCallBack payCallBack = new PayCallBack() {
		@Override
		public void paySuccess(String ord_id, int count) {
			Toast.makeText(MainActivity.this, "支付成功：" + count,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void payFail(String message) {
			Toast.makeText(MainActivity.this, "支付失败：" + message,
					Toast.LENGTH_SHORT).show();
		}
	};
}
