package com.zalnetro.packet;

public interface Condition {
    public boolean isReady();

    public boolean accept(Packet packet);

    public boolean isDone();
}
