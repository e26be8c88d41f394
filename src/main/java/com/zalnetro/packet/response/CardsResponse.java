/*
 * Incoming deal of this player's hand: readBody decodes the transformed JSON body into uid, seat
 * and the holes array.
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

public class CardsResponse extends Packet {

	public CardsResponse() {
		super(CommandIds.CMD_DEAL);
	}

	public short sid;
	public long uid;
	/** 己方手牌 */
	public byte[] cards;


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
			JSONArray holes = obj.getJSONArray("holes");
			// An empty holes array leaves cards null, so callers must handle a missing hand.
			// Otherwise each entry is narrowed to a byte; for example, 300 becomes 44.
			if(holes.length() > 0){
				 cards = new byte[holes.length()];
				for(int i = 0; i < holes.length(); i++){
					cards[i] = (byte) holes.getInt(i);
					Logger.debug(null, "_Cards[" + i + "]=" + cards[i]);
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
