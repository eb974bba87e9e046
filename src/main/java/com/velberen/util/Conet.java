/*
 * Process-wide static state shared by the SDK screens: the game identity set at init, the user and
 * session, payment amounts and discount, and fixed tables for card payments. Nothing here is
 * synchronized or saved, so values last only as long as the process. The card tables are parallel
 * arrays: the display name at index i matches the code at the same index in the paired array.
 */
package com.velberen.util;

import com.velberen.bean.GameInfor;
import com.velberen.bean.User;
import com.velberen.floatwindow.util.Rebate;

import java.util.ArrayList;

/**
 * 全局数据
 */
public class Conet {

	public static OperateGame operateGame;
	public static String gid;// 游戏id
	public static String packageName;// 游戏包名
	/**
	 * FatherActivity joins this class name with packageName to relaunch the game.
	 */
	public static String mainActivity;// 游戏主界面
	public static String extra;// 透传参数
	public static String uid;// 用户id
	public static String session_id;
	public static String userName;
	/**
	 * Starts as "" rather than null, so string calls on it work before any binding.
	 */
	public static String phone = "";// 绑定的手机号
	public static String phonenumber = "";// 本机号码
	public static String ip;
	public static String imei;
	public static String gamedata = "";// 游戏信息
	public static String mStatus;
	public static String platAvailableMoney;// 可用代金券
	public static String coupon;// 代金券余额
	/**
	 * Kept as a string, starting at "0".
	 */
	public static String WallMoney = "0";// 平台币余额
	public static int sid;// 区服id
	public static int money;// 支付金额
	public static int mMoney;// 折扣后金额
	public static int mReDiscount = 10;// 折扣，10为不打折
	public static int rebate;
	public static int taskIndex;
	public static boolean usePlatAvailable;
	public static User user;
	public static GameInfor gameInfor;
	/**
	 * Brackets that Rebate.getRebate checks one amount against.
	 */
	public static ArrayList<Rebate> mRebateList;

	// 电话卡运营商及对应的支付方式
	public static String[] CARRIEROPERATOR = { "神州行", "中国联通", "中国电信" };
	/**
	 * Same length as CARRIEROPERATOR; index 0 pairs with "SZX" and index 2 with "TELECOM".
	 */
	public static String[] PHONECARRIER = { "SZX", "UNICOM", "TELECOM" };
	// 游戏卡及对应的支付方式
	public static String[] GAMECARD = { "盛大卡", "骏网一卡通", "征途卡", "Q币卡",
			"久游一卡通", "易宝e卡通", "网易一卡通", "完美一卡通", "搜狐一卡通", "天下通一卡通",
			"纵游一卡通", "天宏一卡通" };
	/**
	 * Twelve codes for the twelve GAMECARD names, in the same order.
	 */
	public static String[] GAMECARDCARRIER = { "SNDACARD", "JUNNET", "ZHENGTU",
			"QQCARD", "JIUYOU", "YPCARD", "NETEASE", "WANMEI", "SOHU", "TIANXIA",
			"ZONGYOU", "TIANHONG" };

	// 面额
	public static String[] ZGYDVALUES = { "10", "20", "30", "50", "100", "200", "300", "500" };
	public static String[] ZGLTVALUES = { "20", "30", "50", "100", "300", "500" };
	public static String[] ZGDXVALUES = { "20", "30", "50", "100", "200", "300", "500" };
	public static String[] SHENGDAVALUES = { "10", "15", "25", "30", "35", "45", "50", "100", "350", "1000" };
	public static String[] JUNWANGVALUES = { "5", "10", "15", "20", "30", "50", "100", "200", "500" };
	public static String[] ZHENGTUVALUES = { "10", "15", "18", "20", "25", "30", "50", "60", "100", "300" };
	public static String[] QBIVALUES = { "5", "10", "15", "20", "30", "60", "100", "200" };
	public static String[] JIUYOUVALUES = { "5", "10", "30", "50", "100" };
	public static String[] YIBAOVALUES = { "10", "30", "50", "100", "300", "500", "1000" };
	public static String[] WANGYIVALUES = { "5", "10", "15", "20", "30", "50" };
	public static String[] WANMEIVALUES = { "10", "15", "30", "50", "100" };
	public static String[] SOUHUVALUES = { "5", "10", "15", "30", "40", "100" };
	public static String[] TIANHONGVALUES = { "5", "10", "15", "30", "50", "100" };
	public static String[] ZONGYOUVALUES = { "5", "10", "15", "30", "50", "100" };
}
