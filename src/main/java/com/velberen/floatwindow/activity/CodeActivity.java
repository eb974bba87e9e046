/*
 * Shows the user's invitation code, which is the uid read from Conet, and shares it as plain text
 * through an ACTION_SEND intent.
 */
package com.velberen.floatwindow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velberen.activity.R;
import com.velberen.util.Conet;

/**
 * 邀请码：显示并分享
 */
public class CodeActivity extends FatherActivity {

	private TextView mTextTitle;
	private TextView mTextCode;
	private Button mBtnShare;
	private String mCode;// 邀请码即用户uid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_codeactivity);

		mTextTitle = (TextView) findViewById(R.id.float_window_title_text_msg);
		mTextTitle.setText(R.string.float_window_invitation_code);

		// Read once in onCreate, so a later change to Conet.uid does not show on this screen.
		mCode = Conet.uid;
		mTextCode = (TextView) findViewById(R.id.float_window_text_code);
		mTextCode.setText(mCode);

		mBtnShare = (Button) findViewById(R.id.float_window_btn_share);
		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The share text is the string resource followed directly by the code, with no
				// separator added.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.float_window_share_content) + mCode);
				startActivity(intent);
			}
		});
	}
}
