/*
 * Outgoing chat message under CMD_CHAT that sends its text and an integer tag as transformed JSON.
 */
package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextRequest extends Packet {
	public String text;
	public int tag;
	
	public TextRequest() {
		super(CommandIds.CMD_CHAT);
	}

	/**
	 * tag is sent unchanged next to the text, and TextResponse reads it back as a short.
	 */
	public TextRequest(String message,int tag){
		super(CommandIds.CMD_CHAT);
		this.text = message;
		this.tag = tag;
	}
	
	/**
	 * Same as the two-argument form with tag 0.
	 */
	public TextRequest(String message){
		super(CommandIds.CMD_CHAT);
		this.text = message;
		this.tag = 0;
	}
	
	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_CHAT);
			obj.put("str", text);
			obj.put("tag", tag);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {
	}
}
