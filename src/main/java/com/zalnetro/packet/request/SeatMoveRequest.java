/*
 * Outgoing request under CMD_KICK that names a source player and seat plus a destination player
 * and seat. writeBody maps them to uid, sid, duid and dsid in transformed JSON.
 */
package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatMoveRequest extends Packet {

	public long uid;
	public int sid;
	/**
	 * Sent as duid; the constructor fills it from its dUid argument.
	 */
	public long targetUid;
	public int targetSid;

	public SeatMoveRequest() {
		super(CommandIds.CMD_KICK);
	}
	/**
	 * 移动到指定位置
	 * @param uid
	 * @param sid
	 * @param dUid
	 * @param dSid
	 */
	public SeatMoveRequest(long uid, int sid, long dUid, int dSid) {
		super(CommandIds.CMD_KICK);
		this.uid = uid;
		this.sid = sid;
		this.targetUid = dUid;
		this.targetSid = dSid;
	}

	/**
	 * The four key names match those SeatMoveResponse reads back.
	 */
	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_KICK);
			obj.put("uid", uid);
			obj.put("sid", sid);
			obj.put("duid", targetUid);
			obj.put("dsid", targetSid);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {

	}

}
