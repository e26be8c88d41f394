/*
 * Incoming end-of-game result. readBody decodes the transformed JSON body into a win type, the
 * rank list, and per-seat arrays built from the players list. Each player object lands in the slot
 * given by its sid, so the arrays have gaps when fewer seats played.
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

public class GameResultResponse extends Packet {

	public GameResultResponse() {
		super(CommandIds.CMD_GAME_RESULT);
	}

	/**
	 * 结算信息
	 */
	public long[] scores;
	/** 赢的分数 */
	public int[] wins;
	public long[] totalMoney;
	public long[] cValues;
	public byte status;
	public byte[] rank;
	public byte[][] holes;
	public int[] seatIds;
	public byte preRoles[];
	public byte winType;

	@Override
	public void writeBody(PacketBuffer buf) {
	}

	@Override
	public void readBody(PacketBuffer buf) {
		// 解析业务数据body
		String data = buf.readStringOfLength(buf.readInt());
		data = ByteUtils.xorTransform(data);
		try {
			JSONObject obj = new JSONObject(data);
			winType = (byte) obj.getInt("wintype");
			// rank stays null when this JSON array is empty.
			JSONArray sids = obj.getJSONArray("rank");
			if (sids.length() > 0) {
				rank = new byte[sids.length()];
				for (int i = 0; i < sids.length(); i++) {
					rank[i] = (byte) sids.getInt(i);
				}
			}
			JSONArray js = obj.getJSONArray("players");
			final int length = js.length();// 参与游戏的人数
			// The arrays are indexed by seat id, so they hold every seat of the table.
			final int seats = Math.max(length, 5);
			// For example, 3 players give arrays of 5, with unused seats left at 0 and their holes
			// null, while 7 players give arrays of 7.
			scores = new long[seats];
			totalMoney = new long[seats];
			cValues = new long[seats];
			preRoles = new byte[seats];
			wins = new int[seats];
			seatIds = new int[seats];
			holes = new byte[seats][];
			if (length > 0) {
				for (int k = 0; k < length; k++) {
					final JSONObject pst = js.getJSONObject(k);
					if (pst == null) {
						continue;
					}
					byte sid = (byte) pst.getInt("sid");
					// An entry whose seat falls outside the arrays is skipped and the loop goes
					// on; for example, sid 6 with 5 seats is dropped.
					if (sid < 0 || sid >= seats) {
						continue;
					}
					scores[sid] = pst.getLong("exp");
					totalMoney[sid] = pst.getLong("m");
					cValues[sid] = pst.getLong("c");
					preRoles[sid] = (byte) pst.getInt("prerole");
					wins[sid] = pst.getInt("cur_m");
					// A null holes value becomes an empty array and skips the debug log. An empty
					// holes array instead leaves the slot null.
					if(pst.isNull("holes")){
						holes[sid] = new byte[0];
						continue;
					}
					final JSONArray holesCards = pst.getJSONArray("holes");
					if (holesCards.length() > 0) {
						holes[sid] = new byte[holesCards.length()];
						for (int i = 0; i < holesCards.length(); i++) {
							holes[sid][i] = (byte) holesCards.getInt(i);
						}
					}
					Logger.debug(null, sid + ":" + "_Score=" + scores[sid]
							+ ",win=" + wins[sid] + ",totlMoney=" + totalMoney[sid]);
				}
			}
		} catch (JSONException e) {
			// A JSONException stops parsing, so seats after the failing entry keep their zeroed
			// values.
			e.printStackTrace();
		}
	}

}
