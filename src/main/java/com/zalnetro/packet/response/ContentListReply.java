/*
 * Decodes a notice-list reply: an int length, then that many characters of text, passed through
 * ByteUtils.xorTransform and parsed as JSON whose "b" array fills contents with one NoticeInfo per
 * entry. writeBody writes nothing, so this packet is only read.
 */
package com.zalnetro.packet.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalnetro.protocol.NoticeInfo;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;
import com.zalnetro.util.ByteUtils;

public class ContentListReply extends Packet {
	public NoticeInfo[] contents;
	
	public ContentListReply() {
		super(CommandIds.CMD_SPEAKERS);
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
			JSONArray array = json.getJSONArray("b");
			// contents gets one slot per array entry, and an entry lacking both "ctn" and "name"
			// still yields an empty NoticeInfo. A JSONException is only printed, so contents then
			// keeps whatever was built so far.
			contents = new NoticeInfo[array.length()];
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				
				if (item != null){
					contents[i] = new NoticeInfo();			
					
					if (!item.isNull("ctn"))
						contents[i].text = item.getString("ctn");

					if (!item.isNull("name"))
						contents[i].sender = item.getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
