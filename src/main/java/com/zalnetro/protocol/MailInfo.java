/*
 * Fills one mail entry from five required keys read in order; the first missing one throws, prints
 * a stack trace, and leaves later fields unchanged.
 */
package com.zalnetro.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class MailInfo extends JsonBean {
	
	public int mailId;//邮件ID
	public String title;//邮件标题
	public long date;//邮件时间
	public int status;//邮件状态
	public String content;//邮件内容

	@Override
	public void parseJson(JSONObject json) {
        if (json != null) {
	        try {
	        	mailId = json.getInt("mid");//邮件Id
	        	title = json.getString("t");//邮件标题
	        	date = json.getLong("d");//邮件时间
	        	status = json.getInt("s");//邮件状态
	        	content = json.getString("c");//邮件内容
			} catch (JSONException e) {
				 e.printStackTrace();
			}
        }		
	}
}
