/*
 * Checks HandAnalyzer's rules through its static calls: isLargerThan(play, last, held), where a
 * null last means a lead; generateCandidates, which gives hints; and pickCards, which turns a hint
 * into cards. The static variant field switches the rule on sixes, so the @After method puts it
 * back for the following tests.
 */
package com.zalnetro.emperor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/** The play rules of HandAnalyzer: cards are suit << 4 | value, 14/30 small and 15/31 big jokers. */
public class HandAnalyzerTest extends AppTest {
	/**
	 * Narrows ints to bytes. Card codes such as 0x3F fit without a change of sign.
	 */
	static byte[] c(int... cards) {
		byte[] b = new byte[cards.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) cards[i];
		}
		return b;
	}

	static boolean beats(byte[] play, byte[] last) {
		// Passes 33 as the number of cards held, the size of a deal, so no test play here is ever
		// the player's whole hand.
		return HandAnalyzer.isLargerThan(play, last, 33);
	}

	@After
	public void variant0() {
		HandAnalyzer.variant = 0;
	}

	@Test
	public void leadsAreOneValueWithJokersAndSixesOnlyAsTheWholeHandInTableType0() {
		// Two sevens and a small joker are one value plus a joker, so they lead. A seven with an
		// eight mixes values, and an empty play is never legal.
		assertTrue(HandAnalyzer.isLargerThan(c(0x07, 0x17, 0x0E), null, 20));
		assertTrue(HandAnalyzer.isLargerThan(c(0x0E, 0x1F), null, 20));
		assertFalse(HandAnalyzer.isLargerThan(c(0x07, 0x08), null, 20));
		assertFalse(HandAnalyzer.isLargerThan(new byte[0], null, 20));
		// At variant 0, a pair of sixes leads only when it is the whole hand (2 held, not 5), and
		// a six with a joker is refused even as the whole hand.
		assertFalse(HandAnalyzer.isLargerThan(c(0x06, 0x16), null, 5));
		assertTrue(HandAnalyzer.isLargerThan(c(0x06, 0x16), null, 2));
		assertFalse(HandAnalyzer.isLargerThan(c(0x06, 0x0E), null, 2));
		HandAnalyzer.variant = 1;
		assertTrue(HandAnalyzer.isLargerThan(c(0x06, 0x16), null, 5));
	}

	@Test
	public void followsNeedTheSameCountAHigherValueAndBigJokersForSmallOnes() {
		assertTrue(beats(c(0x02), c(0x01)));
		assertFalse(beats(c(0x01), c(0x02)));
		assertFalse(beats(c(0x09, 0x19), c(0x09, 0x29)));
		assertFalse(beats(c(0x09, 0x19, 0x29), c(0x08, 0x18)));
		// Three sevens and a small joker beat four sixes at the same count. Four nines lose to a
		// play holding a small joker, and only a big joker (0x0F) in the follow answers it.
		assertTrue(beats(c(0x07, 0x17, 0x27, 0x0E), c(0x06, 0x16, 0x26, 0x36)));
		assertFalse(beats(c(0x09, 0x19, 0x29, 0x39), c(0x08, 0x18, 0x28, 0x0E)));
		assertTrue(beats(c(0x09, 0x19, 0x29, 0x0F), c(0x08, 0x18, 0x28, 0x0E)));
	}

	@Test
	public void jokers() {
		// A big joker with three small jokers beats four aces. The repeated 0x0E shows the count,
		// not distinct codes, is what matters.
		assertTrue(beats(c(0x0F, 0x0E, 0x1E, 0x0E), c(0x01, 0x11, 0x21, 0x31)));
		assertFalse(beats(c(0x1E), c(0x0E)));
		assertTrue(beats(c(0x1F), c(0x0E)));
		// A play with a big joker in it cannot be beaten.
		assertFalse(beats(c(0x0F, 0x1F), c(0x02, 0x0F)));
		assertFalse(beats(c(0x0F), c(0x1F)));
	}

	@Test
	public void everyHintIsAPlayTheRulesAllow() {
		byte[] hand = c(0x1F, 0x0F, 0x0E, 0x32, 0x02, 0x21, 0x1D, 0x0D, 0x2B, 0x0A, 0x1A, 0x19, 0x09, 0x08, 0x17, 0x06, 0x16);
		byte[][] lasts = {null, c(0x08), c(0x08, 0x18), c(0x08, 0x18, 0x0E), c(0x01, 0x11, 0x21), c(0x0E, 0x1E)};
		// Each hint of the 17-card hand must be a legal play against every last play, for both
		// variants. At variant 0 no hinted card may be a six (card & 15 == 6).
		for (int variant = 0; variant < 2; variant++) {
			HandAnalyzer.variant = variant;
			for (byte[] last : lasts) {
				ArrayList<HandAnalyzer.Candidate> hints = HandAnalyzer.generateCandidates(hand, last);
				assertFalse(hints.isEmpty());
				for (HandAnalyzer.Candidate hint : hints) {
					byte[] play = HandAnalyzer.pickCards(hint, hand);
					assertTrue(java.util.Arrays.toString(play), HandAnalyzer.isLargerThan(play, last, hand.length));
					for (byte card : play) {
						assertTrue(variant == 1 || (card & 15) != 6);
					}
				}
			}
		}
		// Reset because the loop leaves variant at 1.
		HandAnalyzer.variant = 0;
		// A hand of sixes alone is led whole.
		ArrayList<HandAnalyzer.Candidate> sixes = HandAnalyzer.generateCandidates(c(0x06, 0x16, 0x26), null);
		assertEquals(1, sixes.size());
		assertEquals(3, HandAnalyzer.pickCards(sixes.get(0), c(0x06, 0x16, 0x26)).length);
		// A hand of kinds below the first counted one, without jokers, has nothing to lead.
		assertTrue(HandAnalyzer.generateCandidates(c(0x03, 0x14, 0x06), null).isEmpty());
	}
}
