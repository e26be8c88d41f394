/*
 * Reads amount and tid, both required; if amount is missing, typeId is not read and keeps its
 * value.
 */
package com.zalnetro.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo extends JsonBean {
	public int amount;
	public int typeId;
	

	@Override
	public void parseJson(JSONObject json) {
		if(json != null){
	        try {
	        	amount = json.getInt("amount");
	        	typeId = json.getInt("tid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}

}
