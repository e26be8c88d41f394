/*
 * Reads a seat-action notice with the same layout and keys as SeatActionAck ("sid", "uid", "act")
 * but under its own command id; the fields keep their defaults for any key read after a JSON
 * error.
 */
package com.zalnetro.packet.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class SeatActionNotice extends Packet {
	public short sessionId;
	public int userId;
	public byte action;	
	
	public SeatActionNotice() {
		super(CommandIds.CMD_EMPEROR_CHOSEN);
	}
	
	@Override
	public void writeBody(PacketBuffer writer) {
	}

	@Override
	public void readBody(PacketBuffer reader) {
		// body is a length-prefixed, encoded JSON string
		int len = reader.readInt();
		String jsonString = reader.readStringOfLength(len);
		jsonString = ByteUtils.xorTransform(jsonString);
		
		try {
			JSONObject json = new JSONObject(jsonString);
			// sid is narrowed to a short, so 40000 reads as -25536.
			sessionId = (short) json.getInt("sid");
			userId = json.getInt("uid");
			action = (byte) json.getInt("act");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
