package com.zalnetro.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfo extends JsonBean {
	public String sender;
	public String text;

	@Override
	public void parseJson(JSONObject json) {
        if (json != null) {
	        try {
	        	// Both keys are required. If cnt is missing, sender is left unset.
	        	text = json.getString("cnt");
	        	sender = json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }		
	}

}
