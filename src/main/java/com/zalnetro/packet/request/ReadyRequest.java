package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing auto-play toggle: writeBody sends rbt as 1 when autoPlay is true and 0 otherwise,
 * together with CMD_AUTO_PLAY, as transformed JSON.
 */
public class ReadyRequest extends Packet {

	public ReadyRequest() {
		super(CommandIds.CMD_AUTO_PLAY);
	}
	
	/**
	 * False until the caller sets it, which sends rbt 0.
	 */
	public boolean autoPlay;

	@Override
	public void writeBody(PacketBuffer buf) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_AUTO_PLAY);
			if(autoPlay)
				obj.put("rbt", 1);
			else
				obj.put("rbt", 0);
			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {

	}
}
