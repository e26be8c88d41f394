/*
 * Outgoing emote message that sends its integer fid under CMD_EMOTE as transformed JSON; readBody
 * reads nothing.
 */
package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FidRequest extends Packet {
	
	/**
	 * Stays 0 with the no-argument constructor and is sent as it is.
	 */
	public int fid;
	
	public FidRequest() {
		super(CommandIds.CMD_EMOTE);
	}

	public FidRequest(int fid){
		super(CommandIds.CMD_EMOTE);
		this.fid = fid;
	}
	
	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_EMOTE);
			obj.put("fid", fid);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {
	}
}
