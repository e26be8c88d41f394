/*
 * Outgoing message that carries one act byte under CMD_ROLE_CHOICE. It is sent as transformed JSON
 * in the same way as ActRequest; readBody reads nothing.
 */
package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRequest extends Packet {

	public ActionRequest(byte type){
		super(CommandIds.CMD_ROLE_CHOICE);
		this.act = type;
	}
	public ActionRequest() {
		super(CommandIds.CMD_ROLE_CHOICE);
	}
	public byte act;

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_ROLE_CHOICE);
			obj.put("act", act);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {

	}
}
