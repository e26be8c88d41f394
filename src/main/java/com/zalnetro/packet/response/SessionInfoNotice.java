/*
 * Decodes a notice that pairs a user and session with a partner user and session; the
 * length-prefixed body passes through ByteUtils.xorTransform and is parsed as JSON.
 */
package com.zalnetro.packet.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class SessionInfoNotice extends Packet {
	public long userId;
	public int sessionId;
	public long partnerId;
	public int partnerSessionId;

	public SessionInfoNotice() {
		super(CommandIds.CMD_PROTECT_NOTICE);
	}
	
	@Override
	public void writeBody(PacketBuffer writer) {
	}
	
	@Override
	public void readBody(PacketBuffer reader) {
		int len = reader.readInt();
		String jsonString = reader.readStringOfLength(len);
		jsonString = ByteUtils.xorTransform(jsonString);
		
		try {
			JSONObject json = new JSONObject(jsonString);
			// All four keys are required; a missing one throws, the exception is printed, and the
			// later fields stay at their defaults.
			userId = json.getLong("uid");
			sessionId = json.getInt("sid");
			partnerId = json.getLong("suid");
			partnerSessionId = json.getInt("ssid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
