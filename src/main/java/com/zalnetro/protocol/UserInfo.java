/*
 * Fills the logged-in user's profile from JSON. Only name, money, skey and uid are read without a
 * presence check; every other key is checked with isNull, so absent keys keep the defaults set on
 * the fields, such as loginDays 1, qkgId 2, headIndex 4 and gender 1. Several counters go into
 * statMap under fixed integer keys instead of named fields. A JSONException prints a stack trace
 * and leaves every field after the failing key unchanged.
 */
package com.zalnetro.protocol;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends JsonBean {
	public String nickname;//玩家昵称
	public int money;//玩家元宝数
	public int coins;//玩家游戏豆数
	public int loginDays = 1;//玩家登陆天数
	public int gameCount;
	public int winCount;//胜利数
	public int drawCount;//和局数
	public int experience;//经验值
	public int userId;//玩家Id
	public String updateUrl = "";
	
	public byte forceLevel = 0;//封停状态
	/**
	 * One short per position of the logval list, five in total.
	 */
	public short [] logValues = new short[5];//各行为的局数
	public int qkgId = 2;//登陆的后台
	public String sessionKey;//玩家登陆的session
	public long rankTime;
	public String qqNumber = "";//QQ号码
	public int mood = 0;//心情
	public String signature = "";//签名
	public byte headIndex = 4;
	public boolean signInPending = false;
	public boolean isBound = false;//是否绑定了手机
	public int breakCount = 0;
	public int vipGiftCount=0;//VIP专享礼包
	public long vipTime = 0;//vip剩余时间
	public long vipLevel = 0;//vip级别
	public long vipMoney = 0;//vip已经充值的金额
	
	/**
	 * Counters keyed by small fixed integers; the keys are assigned in parseJson.
	 */
	public HashMap<Integer, Integer> statMap = new HashMap<Integer, Integer>();
	
	public byte gender = 1;

	@Override
	public void parseJson(JSONObject json) {
		try {
			if (json != null) {
				nickname = json.getString("name");// 玩家昵称
				if(!json.isNull("sex")){
					gender = (byte)json.getInt("sex");
				}
				// money is required; coin is optional and leaves coins unchanged when absent.
				money = json.getInt("money");// 玩家元宝数
				if (!json.isNull("coin")) {
					coins = json.getInt("coin");// 玩家游戏豆数
				}
				sessionKey = json.getString("skey");

				if (!json.isNull("logdays")) {
					loginDays = json.getInt("logdays");// 玩家登陆天数
				}

				if (!json.isNull("board")) {
					gameCount = json.getInt("board");
				}

				if (!json.isNull("win")) {
					winCount = json.getInt("win");// 胜利数
				}

				if (!json.isNull("dogfall")) {
					drawCount = json.getInt("dogfall");// 和局数
				}

				if (!json.isNull("exp")) {
					experience = json.getInt("exp");// 经验值
				}

				userId = json.getInt("uid");// 玩家Id

				if (!json.isNull("url")) {
					updateUrl = json.getString("url");
				}

				if (!json.isNull("force")) {
					forceLevel = (byte) json.getInt("force");// 封停状态
				}

				if (!json.isNull("logval")) {
					// logval is a semicolon-separated list parsed into logValues by position;
					// "3;0;12" sets the first three entries to 3, 0 and 12 and leaves the last two
					// as they were.
					String[] arr = json.getString("logval").split(";");
					for (int i = 0; i < arr.length; i++) {
						logValues[i] = (short) Integer.parseInt(arr[i]);
					}
				}

				if (!json.isNull("qkgid")) {
					qkgId = json.getInt("qkgid");// 登陆的后台ID
				}

				if (!json.isNull("rktime")) {
					rankTime = json.getLong("rktime");
				}
				if (!json.isNull("h_p_i")) {
					headIndex = (byte) json.getInt("h_p_i");
				}
				// land and bind map 0 to false and any other number to true.
				if (!json.isNull("land")) {
					if (json.getInt("land") == 0) {
						signInPending = false;
					} else {
						signInPending = true;
					}
				}

				if (!json.isNull("bind")) {
					if (json.getInt("bind") == 0) {
						isBound = false;// 是否绑定了手机
					} else {
						isBound = true;// 是否绑定了手机
					}
				}
				
				if (!json.isNull("qq")) {
					qqNumber = json.getString("qq");// QQ号码
				}

				if (!json.isNull("mood")) {
					mood = json.getInt("mood");// 心情
				}
				if (!json.isNull("sign")) {
					signature = json.getString("sign");//签名
				}
				if(!json.isNull("bk")){
					breakCount = json.getInt("bk");
				}
				
				// Stat counters are stored under fixed keys: ali 3, luoli 4, double 6, lose 7,
				// pass 9, yuan 13, bkd 14, poker 15, and vtime 16.
				if(!json.isNull("ali")){
					statMap.put(3, json.getInt("ali"));
				}

				if(!json.isNull("luoli")){
					statMap.put(4, json.getInt("luoli"));
				}
				if(!json.isNull("double")){
					statMap.put(6, json.getInt("double"));
				}
				if(!json.isNull("lose")){
					statMap.put(7, json.getInt("lose"));
				}
				if(!json.isNull("pass")){
					statMap.put(9, json.getInt("pass"));
				}
				if(!json.isNull("yuan")){
					statMap.put(13, json.getInt("yuan"));
				}
				if(!json.isNull("bkd")){
					statMap.put(14, json.getInt("bkd"));
				}
				
				if(!json.isNull("poker")){
					statMap.put(15, json.getInt("poker"));
				}
				if(!json.isNull("vpresent")){
					vipGiftCount = json.getInt("vpresent");//VIP专属礼包
				}
				// vtime is stored twice: as a long in vipTime and, narrowed through getInt, in
				// statMap under key 16.
				if(!json.isNull("vtime")){//vip有效期
					vipTime = json.getLong("vtime");//VIP 有效期
					statMap.put(16, json.getInt("vtime"));
				}
				if(!json.isNull("vlevel")){//vip级别
					vipLevel = json.getLong("vlevel");//VIP级别
				}
				if(!json.isNull("vmoney")){//vip金额
					vipMoney = json.getLong("vmoney");//VIP金额
				}
			}
		} catch (JSONException e) {
			 e.printStackTrace();
		}
	}
}
