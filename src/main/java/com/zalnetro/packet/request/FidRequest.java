package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FidRequest extends Packet {
	
	public int fid;
	
	public FidRequest() {
		super(1007);
	}

	public FidRequest(int fid){
		super(1007);
		this.fid = fid;
	}
	
	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 1007);
			obj.put("fid", fid);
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
