/*
 * Outgoing request to join a table. It sends the session key, table type, uid and target uid as
 * transformed JSON under CMD_JOIN_TABLE.
 */
package com.zalnetro.packet.request;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTableRequest extends Packet {

	private String sessionKey;
	private long uid;
	/**
	 * The constructor always overwrites this initial 0 with its targetUid argument.
	 */
	private long targetUid = 0;
	private int tableType;

	public JoinTableRequest(long uid, int roomId, String sessionKey,
			int tableType, long targetUid) {
		super(CommandIds.CMD_JOIN_TABLE);
		this.uid = uid;
		this.sessionKey = sessionKey;
		this.tableType = tableType;
		this.targetUid = targetUid;
	}

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_JOIN_TABLE);
			obj.put("skey", sessionKey);
			obj.put("ttp", tableType);
			obj.put("uid", uid);
			obj.put("tuid", targetUid);
			// the session key is left out of the log
			JSONObject logged = new JSONObject(obj, new String[] { "cmd", "ttp", "uid", "tuid" });
			Logger.debug(null, "joinTabel json = " + logged);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			// On failure only the exception message is logged, and the buffer receives nothing.
			Logger.error(null, e.getMessage());
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {

	}
}
