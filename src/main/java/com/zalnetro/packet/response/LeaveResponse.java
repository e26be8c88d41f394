/*
 * Incoming notice that a player left, decoded from the transformed JSON body into seat and uid.
 */
package com.zalnetro.packet.response;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveResponse extends Packet {

	public LeaveResponse() {
		super(CommandIds.CMD_LEFT);
	}
	
	public int uid;
	public int sid;
	
	@Override
	public void writeBody(PacketBuffer buf) {
	}

	@Override
	public void readBody(PacketBuffer buf) {
		String data = buf.readStringOfLength(buf.readInt());
		data = ByteUtils.xorTransform(data);
		try {
			JSONObject obj = new JSONObject(data);
			// The short cast cuts sid to 16 bits before it is widened back into the int field.
			sid = (short) obj.getInt("sid");
			uid = obj.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
