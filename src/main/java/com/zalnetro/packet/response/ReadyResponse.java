/*
 * Incoming CMD_EMPEROR_TURN notice that names a player by uid and seat, decoded from the
 * transformed JSON body.
 */
package com.zalnetro.packet.response;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadyResponse extends Packet {
	public long uid;
	public short sid;

	public ReadyResponse() {
		super(CommandIds.CMD_EMPEROR_TURN);
	}

	@Override
	public void writeBody(PacketBuffer buf) {
	}

	@Override
	public void readBody(PacketBuffer buf) {
		String data = buf.readStringOfLength(buf.readInt());
		data = ByteUtils.xorTransform(data);
		try {
			JSONObject obj = new JSONObject(data);
			// uid is read first, so a missing uid leaves sid unread as well; errors only print a
			// stack trace.
			uid = obj.getLong("uid");
			this.sid = (short) obj.getInt("sid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
