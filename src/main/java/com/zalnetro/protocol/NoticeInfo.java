package com.zalnetro.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfo extends JsonBean {
	public String noticeName;//名称
	public String noticeCount;//数量

	@Override
	public void parseJson(JSONObject json) {
        if (json != null) {
	        try {
	        	// Both keys are required. If cnt is missing, noticeName is left unset.
	        	noticeCount = json.getString("cnt");//数量
	        	noticeName = json.getString("name");//名称
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }		
	}

}
