package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRequest extends Packet {

	public ActionRequest(byte type){
		super(1012);
		this.act = type;
	}
	public ActionRequest() {
		super(1012);
	}
	public byte act;

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 1012);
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
