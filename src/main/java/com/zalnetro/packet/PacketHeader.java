/*
 * Reads an int length, then that many characters of transformed JSON, and takes its cmd field;
 * write emits only the length.
 */
package com.zalnetro.packet;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.protocol.PacketHandler;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PacketHeader implements PacketHandler {
	public static final int DEFAULT_LENGTH = 8;
	public PacketHeader(int cmd){
	}
	public int length = DEFAULT_LENGTH; // packet length

	public PacketHeader(PacketBuffer buf) {
		this.handle(buf);
	}

	public void write(PacketBuffer buf) {
		buf.writeInt(length);
	}

	@Override
	public void handle(PacketBuffer buf) {
		// The length read here is also the count passed to readStringOfLength. If parsing fails,
		// cmd keeps its previous value, which is 0 for a new header.
		length = buf.readInt();
		String data = buf.readStringOfLength(length);
		data = ByteUtils.xorTransform(data);
		Logger.debug(null, "data = " + data);
		try {
			JSONObject obj = new JSONObject(data);
			cmd = obj.getInt("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug(null, "id = " + cmd);
	}

	public int cmd;
}
