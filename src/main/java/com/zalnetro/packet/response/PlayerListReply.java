/*
 * Decodes the player-list reply: an int length and that many characters of text are passed through
 * ByteUtils.xorTransform and parsed as JSON. Each entry of the "players" array becomes a
 * PlayerInfo that fills itself through parseJson. writeBody sends nothing, so the class is only
 * read.
 */
package com.zalnetro.packet.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.protocol.PlayerInfo;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class PlayerListReply extends Packet {
	public PlayerInfo[] players;
	
	public PlayerListReply() {
		super(CommandIds.CMD_PLAYER_LIST);
	}

	@Override
	public void writeBody(PacketBuffer writer) {
		
	}

	@Override
	public void readBody(PacketBuffer reader) {
		int len = reader.readInt();
		String jsonString = reader.readStringOfLength(len);
		jsonString = ByteUtils.xorTransform(jsonString);
		
		// A parse error is logged, and players stays null if "players" is missing.
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray array = json.getJSONArray("players");
			// The array is sized before the loop, so an exception part-way through leaves the
			// remaining slots null.
			players = new PlayerInfo[array.length()];
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				
				if (item != null){
					players[i] = new PlayerInfo();			
					players[i].parseJson(item);
				}
			}
		} catch (JSONException e) {
			Logger.error(null, e.getMessage());
		}
	}
}
