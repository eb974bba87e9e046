/*
 * Holds the version, description and a per-id map of download URLs read from the update XML.
 * getUrl returns null for an id with no entry. setUrl with a repeated id replaces the earlier URL.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import java.util.HashMap;

/**
 * 服务器更新信息
 */
public class UpdataInfo {
	private String version;
	private String description;
	// 各渠道的下载地址：渠道id -> 地址
	private HashMap<String, String> urls = new HashMap<String, String>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl(String fromId) {
		return urls.get(fromId);
	}

	public void setUrl(String id, String url) {
		urls.put(id, url);
	}
}
