/*
 * Incoming CMD_PLAYER_READY notice that gives a player's seat and uid from the transformed JSON
 * body.
 */
package com.zalnetro.packet.response;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatResponse extends Packet {

	public SeatResponse() {
		super(CommandIds.CMD_PLAYER_READY);
	}

	public int uid;
	public short sid;
	@Override
	public void writeBody(PacketBuffer buf) {

	}

	@Override
	public void readBody(PacketBuffer buf) {
		int length = buf.readInt();
		String data = buf.readStringOfLength(length);
		data = ByteUtils.xorTransform(data);
		try {
			JSONObject obj = new JSONObject(data);
			// sid is read before uid, so if sid is missing, both keep their default of 0.
			sid = (short) obj.getInt("sid");
			uid = obj.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
