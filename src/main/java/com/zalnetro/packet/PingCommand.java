/*
 * Builds the ping request. Its body is the JSON text {"cmd":1000}, passed through
 * ByteUtils.xorTransform and written raw after the header. There is no body to read back.
 */
package com.zalnetro.packet;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PingCommand extends Packet
{

	public PingCommand()
	{
		super(CommandIds.CMD_PING);
	}

	@Override
	public void writeBody(PacketBuffer bb)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("cmd", CommandIds.CMD_PING);
			bb.writeStringRaw(ByteUtils.xorTransform(jo.toString()));
			Logger.debug(null, "jSon = " + jo.toString());
		}
		catch(JSONException e1)
		{
			// If building the JSON throws, nothing is written, and the packet goes out with only
			// its header.
			e1.printStackTrace();
		}

	}

	@Override
	public void readBody(PacketBuffer bb)
	{
	}

}
