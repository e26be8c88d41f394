package com.zalnetro.emperor;

public class PlayerState
{
	public short currentBid;
	public short leadSeat;
	public byte trumpSuit;
	public short emperorSeat;
	public boolean dirty;
	public short lastPlayer;
	public short rankLevel = 0;
	public short[] reformerSeats = new short[3];
	public boolean hasPassed = false;
	public boolean finished;
	public int[] tricks = new int[5];
	public byte[] markers = new byte[5];
	public byte[] pendingCards = new byte[0];
	public byte[] lastCards;
	public byte finishedCount = 0;
	public byte stage;
	public short guardSeat;
	public long turnTime;
	/**
	 * -1 marks an unset bid, lead seat, turn time and guard seat; all five markers start at 33.
	 */
	public PlayerState()
	{
		markers = new byte[5];
		for (int i = 0; i < 5; i++){
			markers[i] = 33;
		}
		trumpSuit = 0;
		leadSeat = -1;
		currentBid = -1;
		turnTime = -1;
		guardSeat = -1;
		rankLevel = 0;
		hasPassed = false;
		finishedCount = 0;
		dirty = false;
	}
}
