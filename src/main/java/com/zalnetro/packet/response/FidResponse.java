/*
 * Incoming emote notice: readBody decodes the transformed JSON body into seat, uid and fid.
 */
package com.zalnetro.packet.response;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FidResponse extends Packet {
	/**
	 * All three start at -1, so a field still at -1 after readBody shows that parsing stopped
	 * before it; keys are read in the order sid, uid, fid.
	 */
	public long uid = -1;
	public short sid = -1;
	public int fid = -1;

	public FidResponse() {
		super(CommandIds.CMD_EMOTE_NOTICE);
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
			sid = (short) obj.getInt("sid");
			uid =  obj.getLong("uid");
			fid = obj.getInt("fid");
		} catch (JSONException e) {
			Logger.error(null, e.getMessage());
		}
	}
}
