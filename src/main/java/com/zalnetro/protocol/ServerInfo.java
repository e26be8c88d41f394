/*
 * Fills one server entry from JSON: vid, ip, port, bm, min, max, apc and wgcc are required, and
 * name, qkgid and ttype are optional, with qkgId and tableType defaulting to 0.
 */
package com.zalnetro.protocol;

import com.zalnetro.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo extends JsonBean {
	
	public int venueId;//场Id
	public String serverName;//场名称
	public String ipAddress;//IP地址
	public int port;//端口号
	public int bmValue;
	public int minValue;
	public int maxValue;
	public int apcCount;
	public int wgccCount;
	public int qkgId = 0;
	public int tableType = 0;//桌子类型
	@Override
	public void parseJson(JSONObject json) {
        if (json != null) {
	        try {
	        	venueId = json.getInt("vid");//场Id
	        	// A missing name leaves serverName null.
	        	if(!json.isNull("name")){
	        		serverName = json.getString("name");//场名称
	        	}
	        	
	        	ipAddress = json.getString("ip");//IP地址
	        	port = json.getInt("port"); //端口号  
	        	bmValue = json.getInt("bm");
	        	minValue = json.getInt("min");
	        	maxValue = json.getInt("max");
	        	// apc and wgcc come as JSON strings and are parsed to int; a JSONException from
	        	// any key is logged with its message.
	        	apcCount = Integer.valueOf(json.getString("apc"));
	        	wgccCount = Integer.valueOf(json.getString("wgcc"));
	        	if(!json.isNull("qkgid")){
	        		qkgId = json.getInt("qkgid");
	        	}
	        	if(!json.isNull("ttype")){
	        		tableType = json.getInt("ttype");
	        	}
	        	
			} catch (JSONException e) {
				Logger.log(null, "e="+e.getMessage());
			}
        }	
	}
}
