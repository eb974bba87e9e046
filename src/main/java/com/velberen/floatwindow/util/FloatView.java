/*
 * Static holder for one draggable icon added over a game activity through that activity's
 * WindowManager. showFloatView builds the icon at the given coordinates or at the last saved ones,
 * and does nothing while an icon is showing. Dragging moves it by rewriting its layout params, and
 * a tap opens DialogActivity. destoryFloatView saves the position to preferences and removes the
 * view. mActivity is kept after removal, so getActivity still returns the last game screen for
 * screenshots.
 */
package com.velberen.floatwindow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.velberen.activity.R;
import com.velberen.floatwindow.activity.DialogActivity;

/**
 * 悬浮窗
 */
public class FloatView {

	private static final String PREFS_NAME = "float_window";// 保存关闭时坐标的文件
	private static final String KEY_X = "pointX";
	private static final String KEY_Y = "pointY";

	/**
	 * Static, so this reference to the game activity outlives the float view itself.
	 */
	private static Activity mActivity;// 显示悬浮窗的游戏界面，截图时使用
	private static WindowManager mWindowManager;
	private static WindowManager.LayoutParams mParams;
	private static View mFloatView;

	/**
	 * 显示悬浮窗
	 * 
	 * @param activity
	 *            游戏界面
	 * @param x
	 *            初始坐标x
	 * @param y
	 *            初始坐标y
	 * @param useLastPoint
	 *            是否使用最近一次关闭时的坐标
	 */
	public static void showFloatView(Activity activity, int x, int y,
			boolean useLastPoint) {
		// While an icon is showing, any further call returns here, even one that passes another
		// activity.
		if (mFloatView != null) {
			return;
		}
		mActivity = activity;
		mWindowManager = activity.getWindowManager();

		if (useLastPoint) {
			SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			// A saved value wins only if its key exists; otherwise the x and y arguments stay as
			// defaults.
			x = sp.getInt(KEY_X, x);
			y = sp.getInt(KEY_Y, y);
		}

		mParams = new WindowManager.LayoutParams();
		mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE keeps key input going to the game underneath.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner.
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.x = x;
		mParams.y = y;

		mFloatView = LayoutInflater.from(activity).inflate(
				R.layout.float_window_float_layout, null);
		View icon = mFloatView.findViewById(R.id.float_window_float_id);
		icon.setOnTouchListener(new View.OnTouchListener() {

			private float mDownX;
			private float mDownY;
			private int mStartX;
			private int mStartY;
			private boolean mMoved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					// Moves are computed from the window position captured at the press plus the
					// finger's total travel, so rounding does not pile up over many MOVE events.
					mStartX = mParams.x;
					mStartY = mParams.y;
					mMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - mDownX);
					int dy = (int) (event.getRawY() - mDownY);
					// There is a 5-pixel slop. A press at (100,100) moved to (103,104) is still a
					// tap; moved to (108,100) it becomes a drag, and x becomes mStartX+8. Once
					// set, mMoved stays true until the next DOWN.
					if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
						mMoved = true;
					}
					if (mMoved) {
						mParams.x = mStartX + dx;
						mParams.y = mStartY + dy;
						mWindowManager.updateViewLayout(mFloatView, mParams);
					}
					break;
				case MotionEvent.ACTION_UP:
					// 没有移动算作点击
					if (!mMoved) {
						// Because onTouch consumes every event, the click listener below fires
						// only through this call.
						v.performClick();
					}
					break;
				}
				return true;
			}
		});
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DialogActivity.class);
				mActivity.startActivity(intent);
			}
		});
		// Listeners are set before the view is added, so the icon reacts from the first touch.
		mWindowManager.addView(mFloatView, mParams);
	}

	/**
	 * 销毁悬浮窗，保存当前坐标
	 */
	public static void destoryFloatView(Context context) {
		// Does nothing when no icon is showing, so calling it twice is harmless.
		if (mFloatView == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY_X, mParams.x);
		editor.putInt(KEY_Y, mParams.y);
		// commit writes synchronously, so the position is saved before the view goes away.
		editor.commit();
		mWindowManager.removeView(mFloatView);
		// Clearing the view lets showFloatView add a new icon; mActivity is deliberately left set.
		mFloatView = null;
	}

	/**
	 * 显示悬浮窗的游戏界面
	 */
	public static Activity getActivity() {
		return mActivity;
	}
}
