/*
 * Outgoing swap of two seats under CMD_PROTECT. writeBody sends the first player as uid and sid
 * and the other as suid and ssid in transformed JSON.
 */
package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交换位置
 */
public class SeatSwapRequest extends Packet {

	public long uid;
	public int sid;
	/**
	 * Written under the key suid, not duid as in SeatMoveRequest, although both classes call the
	 * field targetUid.
	 */
	public long targetUid;
	public int targetSid;

	public SeatSwapRequest() {
		super(CommandIds.CMD_PROTECT);
	}

	public SeatSwapRequest(long sUid, int sSid, long dUid, int dSid) {
		super(CommandIds.CMD_PROTECT);
		this.uid = sUid;
		this.sid = sSid;
		this.targetUid = dUid;
		this.targetSid = dSid;
	}

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_PROTECT);
			obj.put("uid", uid);
			obj.put("sid", sid);
			obj.put("suid", targetUid);
			obj.put("ssid", targetSid);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {

	}

}
