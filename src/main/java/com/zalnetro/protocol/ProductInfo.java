/*
 * Fills one product from JSON: id, name, rmb, m and gm are required, while the rest are read only
 * when present and not null, otherwise keeping their field defaults (0 for typeId, promotionType,
 * newFlag, vipGift and giftAmount, null for the strings). A missing required key throws, prints a
 * stack trace, and skips the later fields and the two log lines.
 */
package com.zalnetro.protocol;

import com.zalnetro.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo extends JsonBean {
	public int productId;//商品代码 
	public String productName;//商品名称 
	public int sortOrder;
	public int priceRmb;//需要支付的人民币数量
	public int mode;
	public int gameMode; //游戏模式
	public String description;//描述 
	public String picPath;
	public String packageCode;
	public int typeId = 0;//模式代号
	public int promotionType = 0;//促销种类
	public int newFlag = 0;//新品标记
	
	public int vipGift=0;//vip礼包 
	public long giftAmount=0;
    

	@Override
	public void parseJson(JSONObject json) {
        if (json != null) {
	        try {
	        	productId = json.getInt("id");
	        	productName = json.getString("name");
	        	priceRmb = json.getInt("rmb");//需要支付人民币
	        	this.mode = json.getInt("m");
	        	gameMode = json.getInt("gm");
	        	if (!json.isNull("desc")) {
	        		description = json.getString("desc");
	        	}
	        	
	        	if (!json.isNull("pp")) {
	        		picPath = json.getString("pp");
	        	}
	        	if (!json.isNull("tid")) {
	        		typeId = json.getInt("tid");
	        	}
	        	if (!json.isNull("pc")) {
	        		packageCode = json.getString("pc");
	        	}
	        	if (!json.isNull("pmd")) {
	        		promotionType = json.getInt("pmd");
	        	}
	        	if (!json.isNull("new")) {
	        		newFlag = json.getInt("new");
	        	}
	        	
	        	if (!json.isNull("vpresent")) {
	        		vipGift = json.getInt("vpresent");//VIP专属礼包
	        	}
	        	
	        	if (!json.isNull("amount")) {
	        		// amount is read as an int and widened into the long giftAmount, so the JSON
	        		// value must fit an int.
	        		giftAmount = json.getInt("amount");
	        	}
	        	
	        	// Logged only after every field is read successfully.
	        	Logger.log(null, "tjs===json"+json.toString());
	        	Logger.log(null, "tjs===vpresent"+productName+vipGift+"amount=="+giftAmount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		
	}

}
