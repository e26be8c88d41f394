package com.zalnetro.packet.request;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing play of a set of cards: writeBody sends uid, card type (ct), action (act) and the card
 * array (cs) as transformed JSON under CMD_PLAY_CARDS.
 */
public class CardsRequest extends Packet {
	public long uid;
	public byte[] cards;
	public short action;
	public short cardType;

	public CardsRequest(byte[] cards){
		super(CommandIds.CMD_PLAY_CARDS);
		this.cards = cards;
	}
	public CardsRequest() {
		super(CommandIds.CMD_PLAY_CARDS);
	}

	@Override
	public void writeBody(PacketBuffer buf) {
		// Rewrites 78 to 14 and 79 to 15 in the stored array itself, so the caller's array changes
		// too; for example, {3, 78, 79} is sent and left as {3, 14, 15}. cards must be set before
		// writing, because the loop reads its length.
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] == 78)
				cards[i] = 14;
			else if (cards[i] == 79)
				cards[i] = 15;
		}
		final JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", CommandIds.CMD_PLAY_CARDS);
			obj.put("uid", uid);
			obj.put("ct", cardType);
			obj.put("act", action);
			final JSONArray arr = new JSONArray();
			for (int i = 0; i < cards.length; i++) {
				arr.put(i, cards[i]);
			}
			obj.put("cs", arr);

			buf.writeStringRaw(ByteUtils.xorTransform(obj.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readBody(PacketBuffer buf) {
	}

}
