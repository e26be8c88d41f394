/*
 * Base for beans that fill their public fields from a JSONObject.
 */
package com.zalnetro.protocol;

import org.json.JSONObject;

public abstract class JsonBean {
	
	public abstract void parseJson(JSONObject json);
}
