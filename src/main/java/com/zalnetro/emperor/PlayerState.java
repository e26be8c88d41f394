package com.zalnetro.emperor;

public class PlayerState
{
	public short currentBid;
	public short leadSeat;
	public byte trumpSuit;
	public short handSize;
	public boolean dirty;
	public short cardPoints;
	public short rankLevel = 0;
	public short[] lastCards = new short[3];
	public boolean hasPassed = false;
	public boolean finished;
	public int[] tricks = new int[5];
	public byte[] markers = new byte[5];
	public byte[] pendingCards = new byte[0];
	public byte[] hiddenCards;
	public byte ownerSeat = 0;
	public byte stage;
	public short winCount;
	public long startedAt;
	/**
	 * -1 marks an unset bid, lead seat, start time and win count; all five markers start at 33.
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
		startedAt = -1;
		winCount = -1;
		rankLevel = 0;
		hasPassed = false;
		ownerSeat = 0;
		dirty = false;
	}
}
