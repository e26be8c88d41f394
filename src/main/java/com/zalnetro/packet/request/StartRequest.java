/*
 * Request packet for CMD_START whose body is the JSON text {"cmd": CMD_START}, passed through
 * ByteUtils.xorTransform and written raw; readBody reads nothing.
 */
package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRequest extends Packet {

	public StartRequest() {
		super(CommandIds.CMD_START);
	}

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_START);
			// On a JSONException only the stack trace is printed and nothing is written to buf.
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {
	}
}
