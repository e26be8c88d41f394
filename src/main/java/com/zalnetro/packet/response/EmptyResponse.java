/*
 * Incoming CMD_ROUND_END notice with no body, so both body methods do nothing and readBody
 * consumes no bytes.
 */
package com.zalnetro.packet.response;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.packet.CommandIds;
import com.zalnetro.packet.Packet;

public class EmptyResponse extends Packet{
	public EmptyResponse(){
		super(CommandIds.CMD_ROUND_END);
	}
	@Override
	public void writeBody(PacketBuffer buf) {
	}

	@Override
	public void readBody(PacketBuffer buf) {
	}

}
