/*
 * Callbacks a connection calls on connect, on each packet, and on disconnect.
 */
package com.zalnetro.packet;

public interface Condition {
    public boolean onConnected();

    public boolean accept(Packet packet);

    public boolean onDisconnected();
}
