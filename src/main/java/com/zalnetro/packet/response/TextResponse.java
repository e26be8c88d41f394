/*
 * Incoming chat notice decoded from transformed JSON into seat, uid, tag and message text.
 */
package com.zalnetro.packet.response;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextResponse extends Packet {
	/**
	 * The defaults of -1, -1, 0 and empty text remain for every field after the first missing key;
	 * keys are read in the order sid, uid, tag, str.
	 */
	public long uid = -1;
	public short sid = -1;
	public String text = "";
	public short tag = 0;

	public TextResponse() {
		super(CommandIds.CMD_CHAT_NOTICE);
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
			JSONObject ob = new JSONObject(data);
			sid = (short) ob.getInt("sid");
			uid = ob.getLong("uid");
			tag = (short)ob.getInt("tag");
			text = ob.getString("str");
		} catch (JSONException e) {
			Logger.error(null, e.getMessage());
		}
	}
}
