package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRequest extends Packet {
	
	public ActRequest(byte type){
		super(1010);
		this.act = type;
	}
	public ActRequest() {
		super(1010);
	}
	public byte act;

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 1010);
			obj.put("act", act);
			final String data = ByteUtils.xorTransform(obj.toString());
			buf.writeStringRaw(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {

	}
}
