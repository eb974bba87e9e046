/*
 * Shows a dialog-styled menu of rows that each open another screen of the floating window or close
 * the menu. onCreate inflates the layout, looks up the row and icon views, builds one shared click
 * listener in initListener and attaches it to the eight row layouts. The listener picks its action
 * from the clicked view's id: seven rows start their matching activity and the close row finishes
 * this one. A tap outside the window also closes the menu.
 */
package com.velberen.floatwindow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velberen.activity.R;

public class DialogActivity extends Activity{

	/*布局*/
	private View mLayoutForum;
	private View mLayoutService;
	private View mLayoutGift;
	private View mLayoutScreenShot;
	private View mLayoutMoreGames;
	private View mLayoutAccountCenter;
	private View mLayoutClose;
	private View mLayoutCode;
	
	private ImageView mBtnForum;
	private ImageView mBtnGift;
	private ImageView mBtnService;
	private ImageView mBtnMoreGames;
	private ImageView mBtnCode;
	
	private ImageView mBtnClose;
	
	/**
	 * Built once by initListener and shared by every row layout, so all row clicks go through one
	 * id-based dispatch.
	 */
	private View.OnClickListener mListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window bounds finish the activity, so the menu dismisses like a
		// dialog.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.float_window_dialogactivity);
		
		/*初始化组件*/
		mLayoutGift = findViewById(R.id.float_window_layout_gift);
		mLayoutForum = findViewById(R.id.float_window_layout_forum);
		mLayoutService = findViewById(R.id.float_window_layout_custom_service);
		mLayoutScreenShot = findViewById(R.id.float_window_layout_screen_shot);
		mLayoutCode = findViewById(R.id.float_window_layout_share);
		mLayoutMoreGames = findViewById(R.id.float_window_layout_more_games);
		mLayoutAccountCenter = findViewById(R.id.float_window_layout_account_center);
		mLayoutClose = findViewById(R.id.float_window_layout_close);
		
		mBtnClose = (ImageView) findViewById(R.id.float_window_float_close);
		mBtnForum = (ImageView) findViewById(R.id.float_window_float_forum_image);
		mBtnService = (ImageView) findViewById(R.id.float_window_float_custom_service_image);
		mBtnMoreGames = (ImageView) findViewById(R.id.float_window_float_more_games_image);
		mBtnCode = (ImageView) findViewById(R.id.float_window_float_share_image);
		mBtnGift = (ImageView) findViewById(R.id.float_window_float_gift_image);
		
		
		// Must run before the setOnClickListener calls below, because mListener is still null
		// until here and each row would otherwise get a null listener and ignore clicks.
		initListener();
		
		/*设置监听*/
		mLayoutGift.setOnClickListener(mListener);
		mLayoutForum.setOnClickListener(mListener);
		mLayoutService.setOnClickListener(mListener);
		mLayoutScreenShot.setOnClickListener(mListener);
		mLayoutMoreGames.setOnClickListener(mListener);
		mLayoutCode.setOnClickListener(mListener);
		mLayoutAccountCenter.setOnClickListener(mListener);
		mLayoutClose.setOnClickListener(mListener);
	}

	private void initListener(){
		// Each branch compares the clicked view's id with one row id, so a row without a branch
		// here does nothing. Example: tapping the row with id float_window_layout_share starts
		// CodeActivity.
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.float_window_layout_forum) {
					// The menu is not finished when a screen is launched, so it stays beneath the
					// new activity.
					Intent intent = new Intent(getApplicationContext(), ForumActivity.class);
	        		startActivity(intent);
				} else if (id == R.id.float_window_layout_custom_service) {
					Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
	        		startActivity(intent);
				} else if (id == R.id.float_window_layout_more_games) {
					Intent intent = new Intent(getApplicationContext(), MoreGamesActivity.class);
	        		startActivity(intent);
				} else if (id == R.id.float_window_layout_share) {
					Intent intent = new Intent(getApplicationContext(), CodeActivity.class);
	        		startActivity(intent);
				} else if (id == R.id.float_window_layout_gift) {
					Intent intent = new Intent(getApplicationContext(), GiftActivity.class);
					startActivity(intent);
				} else if (id == R.id.float_window_layout_screen_shot) {
					Intent intent = new Intent(getApplicationContext(), ScreenShotActivity.class);
					startActivity(intent);
				} else if (id == R.id.float_window_layout_account_center) {
					Intent intent = new Intent(getApplicationContext(), AccountCenterActivity.class);
					startActivity(intent);
				} else if (id == R.id.float_window_layout_close) {
					// Only the close row ends the menu from this listener.
					finish();
				}
			}
		};
	}

	/**
	 * These lifecycle overrides add nothing beyond the superclass behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
}
