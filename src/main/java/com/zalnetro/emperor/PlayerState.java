/*
 * Plain holder for one table's play state. It keeps the turn, lead, emperor, guard and last-player
 * seats, roles and remaining card counts for five seats, up to three reformer seats, the last and
 * pending played cards, and stage counters. It has no behaviour; its constructor only sets the
 * starting defaults.
 */
package com.zalnetro.emperor;

public class PlayerState
{
	public short turnSeat;
	public short leadSeat;
	public byte tableStage;
	public short emperorSeat;
	public boolean outOfCards;
	public short lastPlayer;
	public short reformerCount = 0;
	public short[] reformerSeats = new short[3];
	public boolean hasPassed = false;
	public boolean guardRevealed;
	public int[] seatRoles = new int[5];
	public byte[] cardsLeft = new byte[5];
	public byte[] pendingCards = new byte[0];
	public byte[] lastCards;
	public byte finishedCount = 0;
	public byte stage;
	public short guardSeat;
	public long turnTime;
	/**
	 * -1 marks an unset turn seat, lead seat, turn time and guard seat; all five card counts start at 33.
	 */
	public PlayerState()
	{
		cardsLeft = new byte[5];
		for (int i = 0; i < 5; i++){
			cardsLeft[i] = 33;
		}
		tableStage = 0;
		leadSeat = -1;
		turnSeat = -1;
		turnTime = -1;
		guardSeat = -1;
		reformerCount = 0;
		hasPassed = false;
		finishedCount = 0;
		outOfCards = false;
	}
}
