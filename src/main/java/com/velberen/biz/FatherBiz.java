/*
 * Sends a request to one fixed game API address and returns the reply as text; getResult reads the
 * integer "result" code from such a reply.
 */
package com.velberen.biz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FatherBiz {

	private static String URL = "http://api.gameplatform.example/game/api";

	/**
	 * 请求游戏接口，返回服务器的回复
	 * 
	 * @param params
	 *            k=v&k=v
	 * @param post
	 *            true为POST，false为GET
	 */
	public static String getString(String params, boolean post)
			throws IOException {
		HttpURLConnection conn;
		// For POST the params are the UTF-8 form body; for GET they are appended after "?"
		// unchanged, so any encoding is the caller's job.
		if (post) {
			conn = (HttpURLConnection) new URL(URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
		} else {
			conn = (HttpURLConnection) new URL(URL + "?" + params)
					.openConnection();
			conn.setRequestMethod("GET");
		}
		// 10 seconds to connect and 30 seconds per read; a timeout reaches the caller as an
		// IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (post) {
				OutputStream os = conn.getOutputStream();
				os.write(params.getBytes("UTF-8"));
				os.close();
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			// readLine drops line breaks, so a multi-line reply comes back joined into one line.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} finally {
			// Runs after both success and exception.
			conn.disconnect();
		}
	}

	/**
	 * 返回的状态码，0成功，1失败
	 */
	public static int getResult(String reply) {
		// A reply that is not JSON, or that lacks "result", gives 1.
		try {
			return new JSONObject(reply).getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
	}
}
