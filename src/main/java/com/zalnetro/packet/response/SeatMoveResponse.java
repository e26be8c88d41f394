/*
 * Incoming CMD_KICK_NOTICE that carries a source and a destination player and seat, read from the
 * same four keys SeatMoveRequest writes.
 */
package com.zalnetro.packet.response;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatMoveResponse extends Packet {

	public SeatMoveResponse() {
		super(CommandIds.CMD_KICK_NOTICE);
	}

	public long uid;
	public int sid;
	public long targetUid;
	public int targetSid;

	@Override
	public void writeBody(PacketBuffer buf) {
	}

	@Override
	public void readBody(PacketBuffer buf) {
		// The body is an int length followed by that many characters, transformed back before JSON
		// parsing.
		String data = buf.readStringOfLength(buf.readInt());
		data = ByteUtils.xorTransform(data);
		try {
			JSONObject obj = new JSONObject(data);
			uid = obj.getLong("uid");
			sid = obj.getInt("sid");
			targetUid = obj.getLong("duid");
			targetSid = obj.getInt("dsid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
