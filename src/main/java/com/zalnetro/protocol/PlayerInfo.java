/*
 * Holds one player's profile and table state, filled from JSON by parseJson rather than through
 * the JsonBean base. Required keys are read in a fixed order, with optional keys checked by isNull
 * so absent ones keep their defaults, such as empty signature and qqNumber. A missing required key
 * throws, is logged through Logger.error, and skips every later assignment and both log lines.
 */
package com.zalnetro.protocol;

import com.zalnetro.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfo implements PacketHandler{
	public byte gender;
	
	public String nickname;
	public long gameCount;
	public long money;
	public long coins;
	public int drawCount;
	public long experience;
	public int winCount;
	public int readyState;
	public int level;
	public int score;
	public String signature = "";
	public int seatId;
	public long userId = -1;
	public int mood;
	public byte headIndex;
	public String qqNumber = "";
	public byte colorIndex = 0;
	public boolean isRobot = false;

	public long vipLevel;
	public int vipTime;
	@Override
	public void handle(PacketBuffer buf) {
		
	}

	public void parseJson(JSONObject json) {
		try {
			if(json != null){
				userId = json.getLong("uid");
	        	// sex is narrowed to a byte, so values outside -128 to 127 wrap.
	        	gender = (byte)json.getInt("sex");
	        	nickname = json.getString("name");
	        	coins = json.getLong("c");
	        	money = json.getLong("m");
	        	if(!json.isNull("rbt")){
	        		// Any rbt value other than 1 sets isRobot to false; an absent rbt keeps the
	        		// prior value.
	        		isRobot = json.getInt("rbt") == 1?true:false;
	        	}
	        	experience = json.getLong("exp");
	        	
	        	readyState = json.getInt("r");
	        	seatId = json.getInt("sid");
	        	gameCount = json.getLong("board");
	        	drawCount = json.getInt("dog");
	        	winCount = json.getInt("win");
	        	if(!json.isNull("h_p_i")){
	        		headIndex = (byte)json.getInt("h_p_i");
	        	}
	        	if(!json.isNull("mood")){
	        		mood = json.getInt("mood");
	        	}
	        	if(!json.isNull("qq")){
	        		qqNumber = json.getString("qq");
	        	}
	        	if(!json.isNull("sign")){
	        		signature = json.getString("sign");
	        	}
	        	if (!json.isNull("ccolor")) {
	        		colorIndex = (byte)json.getInt("ccolor");
				}
	        	if (!json.isNull("vl")) {
	        		vipLevel = json.getLong("vl");
				}
	        	if (!json.isNull("vt")) {
	        		vipTime = json.getInt("vt");
				}
			}
			// These logs also run when json is null, after all fields have been set.
			Logger.log(null, "tjs JSONObject"+json);
			Logger.log(null, "JSONObject"+json + "_UserName = " + nickname+", _Money1= "+money+",ccolor"+colorIndex);
		} catch (JSONException e) {
			Logger.error(null, e.getMessage());
		}
	}
}
