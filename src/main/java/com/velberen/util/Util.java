/*
 * Small static helpers: render HTML text as a Spanned, forward user state and password updates to
 * a UserDao, show a short toast, and join a map into a key=value string.
 */
package com.velberen.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velberen.biz.UserDao;

import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * 服务器返回的html文字转为可显示的文字
	 */
	public static Spanned formatString(String text) {
		return Html.fromHtml(text);
	}

	/**
	 * 修改本地保存的用户状态
	 */
	public static void updataUserState(UserDao dao, String name, int state) {
		dao.updateState(name, state);
	}

	/**
	 * 修改本地保存的用户密码
	 */
	public static void updataUserPassword(UserDao dao, String name, String pwd) {
		dao.updatePassword(name, pwd);
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * 拼接参数 k=v&k=v
	 */
	public static String SplitJointStr(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// HashMap iteration order is not defined, so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1".
		// Values are not URL-encoded. An empty map gives "".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
		}
		return sb.toString();
	}
}
