/*
 * Decodes an acknowledgement of a seat action: the length-prefixed body goes through
 * ByteUtils.xorTransform and is parsed as JSON with "sid", "uid" and "act", each narrowed to its
 * field's type.
 */
package com.zalnetro.packet.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class SeatActionAck extends Packet {
	public short sessionId;
	public int userId;
	public byte action;	
	
	public SeatActionAck() {
		super(CommandIds.CMD_ROLE_CHOSEN);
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
			sessionId = (short) json.getInt("sid");
			userId = json.getInt("uid");
			// The cast keeps only the low 8 bits, so an action of 256 reads as 0.
			action = (byte) json.getInt("act");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
