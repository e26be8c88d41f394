/*
 * Incoming CMD_ROLES message: readBody decodes the JSON array s into one byte per entry.
 */
package com.zalnetro.packet.response;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatesResponse extends Packet {
	public StatesResponse() {
		super(CommandIds.CMD_ROLES);
	}

	public byte[] states;

	@Override
	public void writeBody(PacketBuffer buf) {
	}

	@Override
	public void readBody(PacketBuffer buf) {
		String data = buf.readStringOfLength(buf.readInt());
		data = ByteUtils.xorTransform(data);
		try {
			JSONObject obj = new JSONObject(data);
			JSONArray arr = obj.getJSONArray("s");
			// An empty s leaves states null. Larger numbers are narrowed, so an entry of 257 is
			// stored as 1.
			if (arr.length() > 0) {
				states = new byte[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					states[i] = (byte) arr.getInt(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
