/*
 * Decodes the result of a seat action: a length-prefixed body, passed through
 * ByteUtils.xorTransform and parsed as JSON, gives the session, user and action.
 */
package com.zalnetro.packet.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class SeatActionResult extends Packet {
	public short sessionId;
	public int userId;
	public short action;	
	
	public SeatActionResult() {
		super(CommandIds.CMD_TURN);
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
			// Unlike SeatActionAck and SeatActionNotice, action is kept as a short, so values up
			// to 32767 arrive unchanged.
			action = (short) json.getInt("act");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
