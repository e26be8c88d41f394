/*
 * Fills one goods entry from JSON, with id, name and coin required; a JSONException is logged and
 * stops parsing.
 */
package com.zalnetro.protocol;

import com.zalnetro.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo extends JsonBean {
	
	public int typeId;//商品类型Id
	public short goodsId;//商品ID
	public String goodsName;//商品名称
	public int coinPrice;//所需豆子数
	public String description;//商品描述
	public int amount;//属性值

	@Override
	public void parseJson(JSONObject json) {
        try{
        	if(json != null){
        		// The int is narrowed to short, so ids above 32767 wrap, e.g. 40000 becomes
        		// -25536.
        		goodsId = (short)json.getInt("id");
	        	goodsName = json.getString("name");
	        	coinPrice = json.getInt("coin");
	        	if(!json.isNull("tid")){
	        		typeId = json.getInt("tid");
	        	} 
	        	// Absent or null desc gives an empty string, unlike tid and amt, which keep their
	        	// previous values.
	        	if(!json.isNull("desc")){
	        		description = json.getString("desc");
	        	} else {
	        		description = "";
	        	}
	        	if(!json.isNull("amt")){
	        		amount = json.getInt("amt");
	        	}
        	}
        }
        catch(JSONException e){
            Logger.log(null, "e="+e.getMessage());
        }
    }
}
