/*
 * Decodes a room-state snapshot from a length-prefixed body passed through ByteUtils.xorTransform
 * and parsed as JSON, copying scalars, optional card arrays and a player list into public fields.
 * Which fields are set depends on "sta": a positive state may carry the current session, and state
 * 3 adds the action, shown cards and over cards. Any JSONException is printed, and fields read
 * before it remain set.
 */
package com.zalnetro.packet.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.protocol.PlayerInfo;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class RoomStateNotice extends Packet {	
	public long userId;
	public int roomId;
	public short sessionId;
	public byte state;
	
	public short action;
	
	/**
	 * Stays -1 unless a positive state carries "csid".
	 */
	public short currentSessionId = -1;
	public byte[] holeCards;
	public byte[] shownCards;
	public byte[] overCards;
	public byte[] otherCards;
	
	public byte[] leftCards;
	public short sideSessionId;
	/**
	 * Indexed by PlayerInfo.seatId; players with ids outside 0..4 are not counted.
	 */
	public byte[] playerCounts = new byte[5];
	
	public PlayerInfo[] players;

	public RoomStateNotice() {
		super(CommandIds.CMD_ROOM_STATE);
	}
	
	@Override
	public void writeBody(PacketBuffer writer) {
	}
	
	@Override
	public void readBody(PacketBuffer reader) {
		int len = reader.readInt();
		String jsonString = reader.readStringOfLength(len);
		jsonString = ByteUtils.xorTransform(jsonString);
		
		try {
			JSONObject json = new JSONObject(jsonString);
			
			userId = json.getLong("uid");
			roomId = json.getInt("vid");
			sessionId = (short) json.getInt("sid");
			
			state = (byte) json.getInt("sta");
			if (state > 0 && !json.isNull("csid")) {
				currentSessionId = (short) json.getInt("csid");
			}

			if (state == 3) {		
				action = (short) json.getInt("act");
				if (!json.isNull("s")) {
					JSONArray array = json.getJSONArray("s");
					// An empty array leaves the field null, as with holes, lcards and ocards; each
					// number is narrowed to a byte, so 200 becomes -56.
					if (array.length() > 0) {
						shownCards = new byte[array.length()];
						for (int i = 0; i < array.length(); i++) {
							shownCards[i] = (byte) array.getInt(i);
						}
					}
				}
				
				if (!json.isNull("over")) {
					JSONArray array = json.getJSONArray("over");
					if (array.length() > 0) {
						overCards = new byte[array.length()];
						for (int i = 0; i < array.length(); i++) {
							overCards[i] = (byte) array.getInt(i);
						}
					}
				} else {
					// A missing "over" key gives a zero-length array, while an empty one leaves
					// overCards null; outside state 3 the field is not touched.
					overCards = new byte[0];
				}
			}
			
			if (!json.isNull("holes")) {
				JSONArray array = json.getJSONArray("holes");
				if (array.length() > 0) {
					holeCards = new byte[array.length()];
					for (int i = 0; i < array.length(); i++) {
						holeCards[i] = (byte) array.getInt(i);
					}
				}
			}
			
			if (!json.isNull("lcards")) {
				JSONArray array = json.getJSONArray("lcards");
				if (array.length() > 0) {
					leftCards = new byte[array.length()];
					for (int i = 0; i < array.length(); i++) {
						leftCards[i] = (byte) array.getInt(i);
					}
				}
				// "s_sid" is required whenever "lcards" is present; without it the exception skips
				// everything after, including players.
				sideSessionId = (short) json.getInt("s_sid");
			}
			
			if (!json.isNull("ocards")) {
				JSONArray array = json.getJSONArray("ocards");
				if (array.length() > 0) {
					otherCards = new byte[array.length()];
					for (int i = 0; i < array.length(); i++) {
						otherCards[i] = (byte) array.getInt(i);
					}
				}
			}
            
			// "players" is required; if it is missing, players and playerCounts stay unset.
			JSONArray array = json.getJSONArray("players");
			if (array.length() > 0){
				players = new PlayerInfo[array.length()];
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					players[i] = new PlayerInfo();
					players[i].parseJson(item);
					// For a seat in range "nums" must exist; a later player on the same seat
					// overwrites the earlier count.
					if (players[i].seatId >= 0 && players[i].seatId < playerCounts.length) {
						playerCounts[players[i].seatId] = (byte) item.getInt("nums");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
