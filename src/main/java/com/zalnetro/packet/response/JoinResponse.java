/*
 * Incoming confirmation of a join: readBody decodes the transformed JSON body into the assigned
 * seat, vid and uid.
 */
package com.zalnetro.packet.response;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinResponse extends Packet {
	/**
	 * -1 marks a field that was not read. Parsing stops at the first missing key, in the order
	 * sid, vid, uid, and uid is read as an int here.
	 */
	public int uid = -1;
	public int vid = -1;
	/** 已分配房间座位号 */
	public short sid = -1;

	public JoinResponse() {
		super(CommandIds.CMD_JOINED);
	}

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
			sid = (short) obj.getInt("sid");
			vid = obj.getInt("vid");
			uid = obj.getInt("uid");
		} catch (JSONException e) {
			Logger.error(null, e.getMessage());
		}
	}

}
