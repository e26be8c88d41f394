/*
 * Builds a map from venue id to a count out of the venues object, whose keys are decimal strings
 * parsed with Integer.parseInt. Entries are added to the existing map, so a second parse
 * overwrites matching ids and keeps the others.
 */
package com.zalnetro.protocol;

import com.zalnetro.Logger;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueCounts extends JsonBean {
	
	public HashMap<Integer, Integer> venueCounts = new HashMap<Integer, Integer>();

	@Override
	public void parseJson(JSONObject json) {
		try {
			if(json != null){
				JSONObject venuesJson = json.getJSONObject("venues");
				Iterator<String> keysIterator = venuesJson.keys();
				Logger.log(null, "json.keys");
				String key;
				while(keysIterator.hasNext()){
					key = keysIterator.next();
					Logger.log(null, "key="+key);
					venueCounts.put(Integer.parseInt(key), venuesJson.getInt(key));
				}
				Logger.log(null, "countMap.size="+venueCounts.size());
			}
		} catch (JSONException e) {
			Logger.log(null, "e="+e.getMessage());
		}
	}
}
