/*
 * Fills content from a JSON object's content key; a missing key prints the stack trace and leaves
 * content unchanged.
 */
package com.zalnetro.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentInfo extends JsonBean {
	public String content;//内容
	
	@Override
	public void parseJson(JSONObject json) {
		if(json != null){
	        try {
	        	content = json.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}

}
