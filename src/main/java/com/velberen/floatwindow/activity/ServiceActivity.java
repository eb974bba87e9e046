/*
 * Customer-service screen: it sets the shared title text and fills one text view with a contact
 * number taken from string resources. The back button comes from FatherActivity.
 */
package com.velberen.floatwindow.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velberen.activity.R;

/**
 * 客服：客服QQ和电话
 */
public class ServiceActivity extends FatherActivity {

	private TextView mTextTitle;
	private TextView mTextQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_customserviceactivity);

		mTextTitle = (TextView) findViewById(R.id.float_window_title_text_msg);
		mTextTitle.setText(R.string.float_window_custom_service);

		mTextQQ = (TextView) findViewById(R.id.float_window_textview_qq);
		mTextQQ.setText(R.string.float_window_qq_number);
	}
}
