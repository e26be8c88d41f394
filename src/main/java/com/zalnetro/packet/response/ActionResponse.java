/*
 * Incoming notice that a seat played cards. readBody reads a length and that many characters of
 * transformed JSON, then fills uid, seat, action, count and the card list.
 */
package com.zalnetro.packet.response;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionResponse extends Packet {
	public long uid;
	public short sid;
	public short act;
	public byte[] cards;
	public byte nums;

	/**
	 * Cards given here remain when a reply has an empty cs array, because readBody replaces the
	 * array only when it has entries.
	 */
	public ActionResponse(byte[] cards) {
		super(CommandIds.CMD_CARDS_PLAYED);
		this.cards = cards;
	}
	public ActionResponse() {
		super(CommandIds.CMD_CARDS_PLAYED);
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
			uid = obj.getLong("uid");
			sid = (short) obj.getInt("sid");
			act = (short) obj.getInt("act");
			// nums is narrowed to a byte. A missing key throws and skips every field read after
			// it, including the cards.
			nums = (byte) obj.getInt("nums");
			JSONArray arr = obj.getJSONArray("cs");
			if (arr.length() > 0) {
				cards = new byte[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					cards[i] = (byte) arr.getInt(i);
					Logger.debug(null, "_Cards[" + i + "]=" + cards[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
