/*
 * Reads a notice that sets a rebet flag for one user in one session. A length-prefixed string is
 * passed through ByteUtils.xorTransform and parsed as JSON with the keys "sid", "uid" and "rbt".
 */
package com.zalnetro.packet.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class RebetNotice extends Packet {
	public short sessionId;
	public int userId;
	public boolean rebet;	
	
	public RebetNotice() {
		super(CommandIds.CMD_AUTO_PLAY_NOTICE);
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
			// Only the value 1 counts as true; 0, 2 or any other number gives false.
			rebet = (json.getInt("rbt") == 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
