package com.zalnetro.ui2;

import com.zalnetro.packet.Packet;
import com.zalnetro.ui.RadialBackground;

/**
 * Base for in-room screens. The running flag changes only through start() and stop(), and
 * isStarted() reports it.
 */
public abstract class RoomScreen extends RadialBackground {
    boolean running = false;

    public boolean isStarted() {
        return this.running;
    }

    public void onShow() {
    }

    public abstract void onTouch(int x, int y);

    public abstract void onMessage(int type, int x, int y, String msg);

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void start() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public abstract void onNetwork(long latency, int sessionId, int roomId);

    public abstract void onRoomState(int[] states, long[] scores, long[] totals, long[] bets, byte[] values, byte[] flags, byte seatIndex);

    public abstract boolean onRequest(Packet request);

    public abstract void onStart();

    public abstract void onPacket(Packet packet);

    public abstract void onEnter();

    public abstract void onText(String text);

    public abstract void onSelect(int index);

    public abstract void onRefresh();

    public abstract boolean isReady();

    public abstract void onExit();

    public abstract void onLogin();

    public abstract void onLogout();

    public abstract void onShop();

    public abstract void onRank();

    /**
     * State 4 returns to the hall and every other state is ignored. A subclass must override this
     * to handle more states.
     */
    @Override
    public void setState(int state) {
        switch (state) {
            case 4:
                GameApplication.getInstance().showHall();
                break;
        }
    }

    public abstract boolean isBusy();

    public abstract boolean isClosed();
}
