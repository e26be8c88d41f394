package com.zalnetro.protocol;

/**
 * 通信包处理接口
 */
public interface PacketHandler {

	/**
	 * 通信包处理接口
	 * @param pkt 通信包
	 */
	public void handle(PacketBuffer pkt);
}
