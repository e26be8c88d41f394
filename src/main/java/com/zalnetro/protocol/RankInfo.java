/*
 * Fills one rank entry from JSON, with uid, name, no and a read without presence checks; a2, c and
 * h are read only when present and not null.
 */
package com.zalnetro.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class RankInfo extends JsonBean {
	
	public int userId;//用户Id
	public String name;//用户名
	public byte rankNo;// 排名
	public int valueA;
	public int valueA1;
	public int valueA2;
	public int valueC;
	public int valueH;

	@Override
	public void parseJson(JSONObject json) {
        if (json != null) {
	        try {
	        	userId = json.getInt("uid");//用户Id
	        	name = json.getString("name");//用户名
	        	// no is narrowed to a byte, so rank 200 would read as -56.
	        	rankNo = (byte)json.getInt("no");//排名
	        	valueA = json.getInt("a");
	        	if (!json.isNull("a1")){
	        	}
	        	valueA1 = json.getInt("a1");
	        	if(!json.isNull("a2")){
	        	    valueA2 = json.getInt("a2");
	        	}
	        	if(!json.isNull("c")){
	        		valueC = json.getInt("c");
	        	}

	        	if (!json.isNull("h")) {
					valueH = json.getInt("h");
				}
			} catch (JSONException e) {
				// A failure leaves every field after the failing key unchanged.
				e.printStackTrace();
			}
        }
	}
}
