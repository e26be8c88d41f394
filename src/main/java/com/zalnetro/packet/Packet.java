/*
 * Base for every message. The constructor builds a PacketHeader from a command id, write emits
 * only the body, and handle passes incoming bytes to readBody, so subclasses supply just the two
 * body methods.
 */
package com.zalnetro.packet;

import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.protocol.PacketHandler;

public abstract class Packet implements CommandIds, PacketHandler {
	public PacketHeader header;
	public Packet(int command) {
		this.header = new PacketHeader(command);
	}
	public void write(PacketBuffer buf) {
		// write body
		writeBody(buf);
	}
	public abstract void writeBody(PacketBuffer buf);

	@Override
	public void handle(PacketBuffer buf) {
		readBody(buf);
	}
	public abstract void readBody(PacketBuffer buf);
}
