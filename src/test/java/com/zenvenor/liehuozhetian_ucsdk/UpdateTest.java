/*
 * Tests the update check behind main_btn2: the server's version is compared with the local 1.0.0,
 * and a newer one brings a dialog. Confirming downloads the channel APK with progress and opens
 * the installer; cancel or a version that is not newer closes the update screen, and no answer
 * shows a failure toast. The PlatformServer's setUpdateVersion and setUpdateAvailable change its
 * answer before the next tap. get reads a URL completely so a download can be compared with what
 * the server serves.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	static final String FAIL = "获取服务器更新信息失败";
	static final String DESC = "演示游戏 1.0.1 版：修复已知问题，优化游戏体验";

	static byte[] get(String url) throws Exception {
		// Reads in 1024-byte chunks until read returns -1, then closes the stream.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	// 服务器版本较新（位数多于本地也算）：弹出升级对话框，显示更新说明
	@Test
	public void newerVersionShowsUpgradeDialog() throws Exception {
		Device.launch();
		Device.tap("main_btn2");
		assertTrue(Device.top() instanceof UpdateActivity);
		assertTrue(Device.dialog() instanceof AlertDialog);
		// The dialog body is the update description from the server.
		assertEquals(DESC, ((TextView) Device.find("message")).getText().toString());
		Device.tap("button2");
		PlatformServer.start().setUpdateVersion("1.0.0.1");
		Device.tap("main_btn2");
		assertTrue(Device.dialog() instanceof AlertDialog);
	}

	// 确定：下载本渠道(uc)的apk并显示进度，然后打开安装界面
	@Test
	public void confirmDownloadsChannelApkAndOpensInstaller() throws Exception {
		Device.launch();
		Device.tap("main_btn2");
		// button1 confirms; the installer intent's file URI is captured from the screen record.
		Device.tap("button1");
		String screen = Device.screen();
		Matcher m = Pattern.compile("started: android.intent.action.VIEW application/vnd.android.package-archive (\\S+)").matcher(screen);
		assertTrue(screen, m.find());
		// The saved file must match, byte for byte, what the server serves for the channel APK.
		byte[] apk = get("http://cdn.updates.example/apk/lyzt_uc.apk");
		assertArrayEquals(apk, Files.readAllBytes(new File(Uri.parse(m.group(1)).getPath()).toPath()));
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Max and progress both equal the APK length, so the progress dialog ended complete.
		assertEquals(apk.length, pd.getMax());
		assertEquals(apk.length, pd.getProgress());
	}

	// 取消：关闭更新界面，不下载
	@Test
	public void cancelCloses() throws Exception {
		Device.launch();
		Device.tap("main_btn2");
		Device.tap("button2");
		assertTrue(Device.top() instanceof MainActivity);
		// Cancel starts no intent at all, so nothing is downloaded.
		assertFalse(Device.screen().contains("started:"));
	}

	// 服务器版本不高于本地(1.0.0)：相同或较旧(前一位小即较旧)都立即关闭
	@Test
	public void notNewerClosesAtOnce() throws Exception {
		Device.launch();
		// An equal version and an older one (first part smaller) both close at once without the
		// failure toast.
		for (String v : new String[] { "1.0.0", "0.9.9" }) {
			PlatformServer.start().setUpdateVersion(v);
			Device.tap("main_btn2");
			assertTrue(v, Device.top() instanceof MainActivity);
		}
		assertFalse(Device.toasts().contains(FAIL));
	}

	// 服务器无应答：提示"获取服务器更新信息失败"并关闭
	@Test
	public void noAnswerShowsFailure() throws Exception {
		Device.launch();
		// With no update answer, the failure toast shows and the screen returns to MainActivity.
		PlatformServer.start().setUpdateAvailable(false);
		Device.tap("main_btn2");
		assertTrue(Device.toasts().contains(FAIL));
		assertTrue(Device.top() instanceof MainActivity);
	}
}
