/*
 * Wraps HttpUtil.getData for POST form parameters. An empty-string reply becomes null; any other
 * reply, including null, passes through unchanged.
 */
package com.velberen.pays;

import com.velberen.floatwindow.net.HttpUtil;

import org.apache.commons.httpclient.NameValuePair;

public class Post {

	/**
	 * POST请求，没有回复时返回null
	 */
	public static String getData(String url, NameValuePair[] list) {
		String result = HttpUtil.getData(url, list);
		if ("".equals(result)) {
			return null;
		}
		return result;
	}
}
