/*
 * Parses the game information reply: the "data" object is copied to Conet.gamedata as text and its
 * keys fill a new GameInfor.
 */
package com.velberen.biz;

import com.velberen.bean.GameInfor;
import com.velberen.util.Conet;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInforBiz extends FatherBiz {

	/**
	 * 解析游戏信息，游戏数据存入Conet.gamedata
	 */
	public GameInfor getGameInformation(String reply) {
		GameInfor infor = null;
		// Cleared first, so an empty data object or a reply that fails to parse leaves it as ""
		// and the method returns null.
		Conet.gamedata = "";
		try {
			JSONObject obj = new JSONObject(reply);
			JSONObject data = obj.optJSONObject("data");
			if (data != null && data.length() > 0) {
				Conet.gamedata = data.toString();
				infor = new GameInfor();
				// Missing keys default to "" for texts and 0 for exchange.
				infor.setDiscount(data.optString("discount", ""));
				infor.setExchange(data.optInt("exchange"));
				infor.setCurrency(data.optString("currency", ""));
				infor.setCheapTips(data.optString("cheap_tips", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infor;
	}
}
