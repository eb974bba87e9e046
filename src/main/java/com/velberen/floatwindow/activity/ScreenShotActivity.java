/*
 * Captures the game activity that the float window is attached to, shows the image, writes it to
 * external storage as a PNG and lets the user share the file. onCreate draws that activity's decor
 * view into a full-size bitmap. It then calls saveBitmap, which sets mFile. The share listener
 * reads mFile later, so saveBitmap has to run before any share click.
 */
package com.velberen.floatwindow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberen.activity.R;
import com.velberen.floatwindow.util.FloatView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图：截取显示悬浮窗的游戏界面，保存为PNG并分享
 */
public class ScreenShotActivity extends FatherActivity {

	private TextView mTextTitle;
	private ImageView mImageShot;
	private Button mBtnShare;
	private Bitmap mBitmap;
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window_screenshotactivity);

		mTextTitle = (TextView) findViewById(R.id.float_window_title_text_msg);
		mTextTitle.setText(R.string.float_window_screenshot);

		// 截取游戏界面
		View decor = FloatView.getActivity().getWindow().getDecorView();
		// FloatView.getActivity() must be non-null, so showFloatView must have run first. The
		// decor view must also have been laid out: createBitmap rejects a width or height of 0.
		mBitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing into a Canvas backed by the bitmap renders the whole view hierarchy, as it is
		// now, into the bitmap's pixels.
		decor.draw(new Canvas(mBitmap));

		mImageShot = (ImageView) findViewById(R.id.float_window_screenshot_image);
		mImageShot.setImageBitmap(mBitmap);

		saveBitmap();

		mBtnShare = (Button) findViewById(R.id.float_window_screenshot_btn_share);
		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/png");
				// The URI points to whatever file saveBitmap named, even if writing to it failed.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
				startActivity(intent);
			}
		});
	}

	/**
	 * 保存截图到SD卡
	 */
	private void saveBitmap() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/velberen/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp gives each capture its own name, for example
		// screenshot_1700000000000.png.
		mFile = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(mFile);
			// PNG is lossless, so the quality value has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// A failed write is only logged; mFile keeps the path.
			e.printStackTrace();
		}
	}
}
