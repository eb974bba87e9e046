/*
 * Builds a themed loading dialog with the recharge layout that outside touches cannot dismiss;
 * callers show and dismiss it.
 */
package com.velberen.view;

import android.app.Dialog;
import android.content.Context;

import com.velberen.activity.R;

/**
 * 正在加载充值信息的弹窗
 */
public class MyDialog {

	public static Dialog getDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.velberen_myDialogTheme);
		dialog.setContentView(R.layout.velberen_recharge_dialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
