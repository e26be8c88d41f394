/*
 * Abstract base for in-room screens. It keeps a running flag set by start, cleared by stop and
 * read by isStarted. It gives empty lifecycle hooks, sends the back key to the hall, and leaves
 * the network, seat-state, readiness and audio callbacks to subclasses.
 */
package com.zalnetro.ui2;

import com.zalnetro.packet.Packet;
import com.zalnetro.ui.RadialBackground;

public abstract class RoomScreen extends RadialBackground {
    /**
     * False until start is called; stop sets it false again.
     */
    boolean running = false;

    public boolean isStarted() {
        return this.running;
    }

    public void onShow() {
    }

    public abstract void onUpdateCount(int x, int y);

    public abstract void accept(int type, int x, int y, String msg);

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

    public abstract void onRoomStatePacket(Packet packet);

    public abstract void onEnter();

    public abstract void showLatestSpeaker(String text);

    public abstract void onReady(int index);

    public abstract void onConfirm();

    public abstract boolean isReady();

    public abstract void onExit();

    public abstract void leaveRoom();

    public abstract void onLogout();

    public abstract void updateRoundText();

    public abstract void updateCoinCount();

    @Override
    public void keyUp(int keyCode) {
        // Key code 4 is Android's KEYCODE_BACK. It returns to the hall directly, and nothing here
        // calls leaveRoom or onExit, so subclasses that need those must override this.
        switch (keyCode) {
            case 4:
                GameApplication.getInstance().showHall();
                break;
        }
    }

    public abstract boolean isBusy();

    public abstract boolean isClosed();

    public abstract void stopAllSounds();

    public abstract void stopBackgroundMusic();

    public abstract void playBackgroundMusic();
}
