/*
 * Analyses plays in a card game whose card codes carry the value in the low nibble and the suit in
 * the high nibble, with two value codes (0x0E and 0x0F) counted as two joker kinds. Hands are
 * tallied per kind, sorted by a weight table, and single-kind plays are packed into an int code so
 * that one play can be tested against another. generateCandidates builds the plays a hand can make
 * against the last play and scores each by calling scoreHand on the cards that would remain;
 * pickCards then turns a chosen Candidate back into card codes. The static variant field is shared
 * state read by isLargerThan, generateCandidates and scoreHand, so it must be set before any of
 * them run.
 */
package com.zalnetro.emperor;

import com.zalnetro.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HandAnalyzer
{
    public static final byte FIRST_CODE = 57;

    public static final byte SECOND_CODE = 53;

    public static final int HAND_SIZE = 5;

    public static final int MAX_RANK = 33;

    public static final int EMPTY_RANK = 0;

    /**
     * Orders Candidates by descending score (b minus a), so a sort puts the candidate that leaves
     * the best-scored remainder first; an argument that is not a Candidate throws
     * ClassCastException.
     */
    public static class HandScoreComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object o, Object o2)
        {
            Candidate a = (Candidate) o;
            Candidate b = (Candidate) o2;

            return (b.score - a.score);
        }
    }

    /**
     * Per-kind tally that ignores the suit nibble: values 3..13 map to indices 0..10, value 1 to
     * 11, value 2 to 12, and the joker values 0x0E and 0x0F to 13 and 14. For example, 0x25 (value
     * 5) increments counts[2].
     */
    public static class HandCounts
    {
        public byte counts[] = new byte[15];

        public HandCounts(byte hand[])
        {
            // A null hand leaves every count at zero, and copy relies on this to get an empty
            // instance before it fills it.
            if (hand != null)
            {
                for (int i = 0; i < hand.length; i++)
                {
                    int value = hand[i] & 0x0F;

                    if (value == 0x0E || value == 0x0F)
                    {
                        counts[value - 1]++;
                    }
                    else if (value == 2)
                    {
                        counts[12]++;
                    }
                    else if (value == 1)
                    {
                        counts[11]++;
                    }
                    else
                    {
                        // A card whose low nibble is 0 would index -3 here and throw, so hands are
                        // expected to hold only values 1 to 15.
                        counts[value - 3]++;
                    }
                }
            }
        }

        public HandCounts copy()
        {
            HandCounts copy = new HandCounts(null);

            System.arraycopy(counts, 0, copy.counts, 0, counts.length);

            return copy;
        }

        /**
         * Subtracts a candidate kind by kind with no bounds check; generateCandidates pairs it
         * with add to score a remainder and then restore the tally.
         */
        public void remove(Candidate c)
        {
            for (int i = 0; i < counts.length; i++)
            {
                counts[i] -= c.cardCounts[i];
            }
        }

        public void add(Candidate c)
        {
            for (int i = 0; i < counts.length; i++)
            {
                counts[i] += c.cardCounts[i];
            }
        }
    }

    /**
     * A proposed play, given as counts per kind with the same indexing as HandCounts, together
     * with the score of the hand it would leave.
     */
    public static class Candidate
    {
        public byte cardCounts[] = new byte[15];

        public int score;

        public Candidate copy()
        {
            Candidate copy = new Candidate();

            System.arraycopy(cardCounts, 0, copy.cardCounts, 0, cardCounts.length);

            copy.score = score;

            return copy;
        }
    }

    private static int cardOrder[];

    /**
     * Weight is 16 times the kind's sort position plus the suit nibble, so values 3..13 weigh
     * 16..176, value 1 weighs 192, value 2 weighs 208, and the jokers 0x0E and 0x0F weigh 228 and
     * 244; for example, 0x25 weighs 48 + 2 = 50. Codes that are not listed keep a weight of 0.
     */
    static
    {
        // Sort weight of each card code, indexed by the code
        cardOrder = new int[64];
        cardOrder[0x01] = 192;
        cardOrder[0x02] = 208;

        cardOrder[3] = 16;
        cardOrder[4] = 32;
        cardOrder[5] = 48;
        cardOrder[6] = 64;
        cardOrder[7] = 80;
        cardOrder[8] = 96;
        cardOrder[9] = 112;
        cardOrder[10] = 128;
        cardOrder[11] = 144;
        cardOrder[12] = 160;
        cardOrder[13] = 176;

        cardOrder[0x0E] = 228;
        cardOrder[0x0F] = 244;

        cardOrder[0x11] = 193;
        cardOrder[0x12] = 209;

        cardOrder[0x13] = 17;
        cardOrder[0x14] = 33;
        cardOrder[0x15] = 49;
        cardOrder[0x16] = 65;
        cardOrder[0x17] = 81;
        cardOrder[0x18] = 97;
        cardOrder[0x19] = 113;
        cardOrder[0x1A] = 129;
        cardOrder[0x1B] = 145;
        cardOrder[0x1C] = 161;
        cardOrder[0x1D] = 177;

        cardOrder[0x1E] = 229;
        cardOrder[0x1F] = 245;

        cardOrder[0x21] = 194;
        cardOrder[0x22] = 210;

        cardOrder[0x23] = 18;
        cardOrder[0x24] = 34;
        cardOrder[0x25] = 50;
        cardOrder[0x26] = 66;
        cardOrder[0x27] = 82;
        cardOrder[0x28] = 98;
        cardOrder[0x29] = 114;
        cardOrder[0x2A] = 130;
        cardOrder[0x2B] = 146;
        cardOrder[0x2C] = 162;
        cardOrder[0x2D] = 178;

        cardOrder[0x31] = 195;
        cardOrder[0x32] = 211;

        cardOrder[0x33] = 19;
        cardOrder[0x34] = 35;
        cardOrder[0x35] = 51;
        cardOrder[0x36] = 67;
        cardOrder[0x37] = 83;
        cardOrder[0x38] = 99;
        cardOrder[0x39] = 115;
        cardOrder[0x3A] = 131;
        cardOrder[0x3B] = 147;
        cardOrder[0x3C] = 163;
        cardOrder[0x3D] = 179;
    }

    /**
     * True when c1 weighs more than c2 and so belongs to its left. Codes outside 0..63, negative
     * bytes included, act as lightest: an out-of-range c1 never moves ahead, while any in-range c1
     * moves ahead of an out-of-range c2.
     */
    private static boolean isOutOfOrder(byte c1, byte c2)
    {
        if ((c1 < 0) || (c1 >= cardOrder.length))
        {
            return false;
        }

        if ((c2 < 0) || (c2 >= cardOrder.length))
        {
            return true;
        }

        if (cardOrder[c1] > cardOrder[c2])
        {
            return true;
        }

        return false;
    }

    /**
     * Sorts in place in descending order of weight, heaviest first, as the hand is shown (jokers
     * on the left), with O(n^2) comparisons. A null array is ignored.
     */
    public static void sortCards(byte cards[])
    {
        if (cards == null)
        {
            return;
        }

        int i, j;
        byte t;

        // Each card at i is compared with every earlier slot and swapped whenever it is heavier,
        // so after pass i the prefix up to i is in descending order; equal weights never swap.
        // Example: weights [16, 244, 192] become [244, 16, 192] at i=1, then [244, 192, 16] at
        // i=2.
        for (i = 1; i < cards.length; i++)
        {
            for (j = 0; j < i; j++)
            {
                if (isOutOfOrder(cards[i], cards[j]))
                {
                    t = cards[i];
                    cards[i] = cards[j];
                    cards[j] = t;
                }
            }
        }
    }

    /**
     * Packs a play whose plain cards all share one value: total count from bit 16 up, the count of
     * 0x0F/0x1F in bits 12-15, the count of 0x0E/0x1E in bits 8-11, the plain count in bits 4-7
     * and the kind index in bits 0-3. Example: {0x05, 0x15, 0x0E} gives 3<<16 | 1<<8 | 2<<4 | 2 =
     * 0x30122. Returns 0 for null, empty or mixed-value input; a count above 15 spills into the
     * next field.
     */
    public static int encodeHand(byte hand[])
    {
        if ((hand == null) || (hand.length == 0))
        {
            return 0;
        }

        int totalCount = 0;
        int valueRank = -1;
        int jokerCount = 0;
        int secondaryJokerCount = 0;
        int sameValueCount = 0;

        for (byte card : hand)
        {
            // Only these four exact codes count as jokers; any other code with a low nibble of 14
            // or 15 falls to the plain-value path.
            if ((card == 0x0E) || (card == 0x1E))
            {
                jokerCount++;

                totalCount++;
            }
            else if ((card == 0x0F) || (card == 0x1F))
            {
                secondaryJokerCount++;

                totalCount++;
            }
            else
            {
                if (valueRank == -1)
                {
                    // First
                    valueRank = card & 0x0F;

                    totalCount++;
                    sameValueCount++;
                }
                else
                    // Nth
                {
                    int thisValueRank = card & 0x0F;

                    if (valueRank == thisValueRank)
                    {
                        totalCount++;
                        sameValueCount++;
                    }
                    // Different value, abort.
                    else
                    {
                        return 0;
                    }
                }
            }
        }

        // Converts the value to its HandCounts index. A jokers-only play gets index 0, the same as
        // value 3, and differs from it only by a plain count of 0.
        if (valueRank == -1)
        {
            valueRank = 0;
        }
        else if (valueRank == 1)
        {
            valueRank = 11;
        }
        else if (valueRank == 2)
        {
            valueRank = 12;
        }
        else
        {
            valueRank -= 3;
        }

        return (totalCount << 16) | (secondaryJokerCount << 12) | (jokerCount << 8) | (sameValueCount << 4) | valueRank;
    }

    

    /**
     * Rule switch read by several methods. With 1, kind 3 is scanned and scored like any other
     * kind, and the lead restriction on it is dropped; with 0, kind 3 keeps its special handling.
     */
    public static int variant = 0;

    /**
     * An unencodable hand is never allowed. With no lastHand the play is a lead and only the
     * variant 0 rule applies, while a lastHand that encodes to 0 (empty or mixed) places no limit.
     * Otherwise the two packed codes go to isHigherThan, so cardsLeft matters only for the lead
     * rule.
     */
    public static boolean isLargerThan(byte hand[], byte lastHand[], int cardsLeft)
    {
        int genericCode1 = encodeHand(hand);

        if (genericCode1 != 0)
        {
            if (lastHand == null)
            {
                int totalCount1 = genericCode1 >> 16;
                int cardValue1 = genericCode1 & 0x0F;
                int cardCount1 = (genericCode1 & 0xF0) >> 4;
                Logger.log(null, "isLargeThan TotalCount1 = "+totalCount1+",Value1="+cardValue1+"OtherCount1="+cardCount1);
                // In variant 0, a lead of kind index 3 passes only with exactly cardsLeft cards and no
                // jokers.
                if (variant == 0)
                {
                    // Example: leading two cards of value 6 (kind 3) passes when cardsLeft is 2
                    // and fails when it is 5; one such card plus a joker with cardsLeft 2 fails,
                    // because the plain count of 1 differs from the total of 2.
                    if (totalCount1 != cardsLeft && cardValue1 == 3)
                    {
                        return false;
                    }
                    else if (totalCount1 == cardsLeft && cardValue1 == 3 && cardCount1 != totalCount1)
                    {
                        return false;
                    }
                }

                return true;
            }

            int genericCode2 = encodeHand(lastHand);

            if ((genericCode2 == 0))
            {
                return true;
            }
            else
            {
                return isHigherThan(genericCode1, genericCode2);
            }
        }

        return false;
    }

    /**
     * Besides the count and value tests, the new play's count of 0x0F jokers must be at least the
     * earlier play's count of 0x0E jokers. Example: two value-7 cards (0x20024) against two
     * value-5 cards (0x20022) give 2=2, 0 secondary jokers, 0>=0 and 4>2, so the result is true.
     * Index 0, carried by jokers-only plays and by value-3 plays, passes the value test against
     * any index.
     */
    public static boolean isHigherThan(int genericCode1, int genericCode2)
    {
        int value1 = genericCode1 & 0x0F;

        // Same card count & no secondary jokers in hand 2.
        return (((genericCode1 >> 16) == (genericCode2 >> 16)) && ((genericCode2 & 0xF000) >> 12) == 0) &&
        ((genericCode1 & 0xF000) >> 12) >= ((genericCode2 & 0x0F00) >> 8)
        // Value of hand 1 must be higher than hand 2 or be 0
            && ((value1 > (genericCode2 & 0x0F)) || value1 == 0);
    }

    /**
     * Reads bits 12-15 of an encodeHand code, which is the count of 0x0F/0x1F cards.
     */
    public static boolean hasJokers(int code)
    {
        return ((code & 0xF000) > 0);
    }
    
    /**
     * Reads bits 8-11, which is the count of 0x0E/0x1E cards.
     */
    public static boolean hasSecondaryJokers(int code)
    {
        return ((code & 0x0F00) > 0);
    }

    /**
     * Encodes first, so a mixed-value or empty hand yields 0 and reports false.
     */
    public static boolean handHasJokers(byte hand[])
    {
        return hasJokers(encodeHand(hand));
    }
    
    public static boolean handHasSecondaryJokers(byte hand[])
    {
        return hasSecondaryJokers(encodeHand(hand));
    }

    /**
     * Lists plays for myHand against lastHand, each as per-kind counts, then scores and sorts
     * them. A null or unencodable lastHand is treated as a lead. The list is empty for an empty
     * hand or when the joker check below fails.
     */
    public static ArrayList<Candidate> generateCandidates(byte myHand[], byte lastHand[])
    {
        ArrayList<Candidate> candidates = new ArrayList<Candidate>();

        if ((myHand == null) || (myHand.length == 0))
        {
            return candidates;
        }

        HandCounts myHandCounts = new HandCounts(myHand);

        

        // Count distinct card kinds
        int found = 0;

        int start = 4;
        
        if (variant == 1)
        {
            start = 3;
        }
        
        // Counts only plain kinds from start to 12; the jokers at 13 and 14 are left out, and so
        // is kind 3 in variant 0.
        for (int i = start; i < myHandCounts.counts.length - 2; i++)
        {
            if (myHandCounts.counts[i] != 0)
            {
                found++;
            }
        }

        int lastHandCode = encodeHand(lastHand);

        // A zero code unpacks to all-zero fields, which sends control to the lead branch.
        byte lastTotalCount = (byte) (lastHandCode >> 16);
        byte lastJ1Count = (byte) ((lastHandCode >> 12) & 0x0F);
        byte lastJ2Count = (byte) ((lastHandCode >> 8) & 0x0F);
        byte lastCardCount = (byte) ((lastHandCode >> 4) & 0x0F);
        byte lastCardValue = (byte) (lastHandCode & 0x0F);
        
       

        Logger.log(null,"totalCount="+lastTotalCount+",cardCount="+lastCardCount+",cardValue="+lastCardValue+",joker0Count="+lastJ2Count+",joker1Count="+lastJ1Count);

        // Mirrors isHigherThan: if the last play holds any 0x0F joker, or this hand holds fewer
        // 0x0F jokers than the last play held 0x0E jokers, nothing can beat it.
        if ((lastJ1Count != 0) || (myHandCounts.counts[14] < lastJ2Count))
        {
            // Can't play;
        }
        else if (lastTotalCount == 0)
        {
            // No last hand.

            if ((myHandCounts.counts[3] == myHand.length) && variant == 0)
            {
                // In variant 0, a hand made only of kind-3 cards is offered as one lead of all of
                // them, which meets the isLargerThan rule of exactly the cards left and no jokers.
                Candidate cand3 = new Candidate();

                cand3.cardCounts[3] = myHandCounts.counts[3];

                candidates.add(cand3);
            }
            else
            {
                // When the 0x0F jokers are at least as many as the distinct kinds, each kind leads
                // with every 0x0E joker and with all the 0x0F jokers if only one kind is held, or
                // else with one. Example: two cards of kind 5, one 0x0E and two 0x0F give found 1,
                // so the candidate is {5:2, 13:1, 14:2}.
                if (found <= myHandCounts.counts[14])
                {
                    for (int i = start; i < myHandCounts.counts.length - 2; i++)
                    {
                        if (myHandCounts.counts[i] > 0)
                        {
                            Candidate withCount1 = new Candidate();

                            withCount1.cardCounts[i] = myHandCounts.counts[i];
                            withCount1.cardCounts[13] = myHandCounts.counts[13];
                            withCount1.cardCounts[14] = myHandCounts.counts[14] > 0 ? found == 1 ? myHandCounts.counts[14] : (byte) 1 : 0;

                            candidates.add(withCount1);
                        }
                    }

                    // With no kind from start up held, the jokers lead alone; a hand without
                    // jokers then gets no candidate.
                    if (candidates.size() == 0 && myHandCounts.counts[13] + myHandCounts.counts[14] > 0)
                    {
                        Candidate withCount1 = new Candidate();

                        withCount1.cardCounts[13] = myHandCounts.counts[13];
                        withCount1.cardCounts[14] = myHandCounts.counts[14] > 0 ? found == 1 ? myHandCounts.counts[14] : (byte) 1 : 0;

                        candidates.add(withCount1);
                    }
                }
                else
                // One candidate per card kind.
                {
                    // The loop runs to index 14, so each joker kind also becomes its own
                    // candidate. Example: two of kind 5, one of kind 9 and one 0x0F give found 2 >
                    // 1, so the candidates are {5:2}, {9:1} and {14:1}.
                    for (int i = start; i < myHandCounts.counts.length; i++)
                    {
                        if (myHandCounts.counts[i] > 0)
                        {
                            Candidate withCount1 = new Candidate();

                            withCount1.cardCounts[i] = myHandCounts.counts[i];

                            candidates.add(withCount1);
                        }
                    }
                }
            }
        }
        else
        // Last hand is known.
        {
            if (lastCardCount != 0)
            {
                // Only kinds above the last play's index up to 12 are tried.
                for (int i = lastCardValue + 1; i < myHandCounts.counts.length - 2; i++)
                {
                    if (myHandCounts.counts[i] > 0)
                    {
                        // With enough plain cards, the candidate takes exactly lastCardCount of
                        // them plus one 0x0F joker for each 0x0E joker in the last play, which the
                        // check above ensures are held; the total then equals lastTotalCount.
                        if (myHandCounts.counts[i] >= lastCardCount)
                        {
                            Candidate withCount1 = new Candidate();

                            withCount1.cardCounts[i] = lastCardCount;
                            withCount1.cardCounts[14] = lastJ2Count;

                            candidates.add(withCount1);
                        }
                        // Possible only with jokers.
                        else if ((myHandCounts.counts[i] + myHandCounts.counts[13] + myHandCounts.counts[14]) >= lastTotalCount)
                        {
                            // All plain cards are used, and rem is the shortfall after the
                            // matching 0x0F jokers; it is filled with 0x0E jokers first, then with
                            // extra 0x0F jokers, and the sum test above ensures enough are held.
                            // Example: against three value-7 cards and one 0x0E (total 4), holding
                            // two of kind 6, one 0x0E and two 0x0F gives rem = 4-1-2 = 1, met by
                            // the 0x0E, so the candidate is {6:2, 13:1, 14:1}.
                            Candidate withCount2 = new Candidate();

                            withCount2.cardCounts[i] = myHandCounts.counts[i];

                            int rem = lastTotalCount - lastJ2Count - myHandCounts.counts[i];

                            withCount2.cardCounts[14] = lastJ2Count;

                            if (rem > myHandCounts.counts[13])
                            {
                                withCount2.cardCounts[13] = myHandCounts.counts[13];
                                withCount2.cardCounts[14] += (byte) (rem - myHandCounts.counts[13]);
                            }
                            else
                            {
                                withCount2.cardCounts[13] = (byte) rem;
                            }
                            candidates.add(withCount2);
                        }
                    }
                }

                // Jokers alone encode with index 0, which isHigherThan accepts. Here 0x0E jokers
                // stand in for the plain cards and 0x0F jokers for the last play's 0x0E jokers,
                // with any shortfall of 0x0E moved onto 0x0F.
                if ((myHandCounts.counts[13] + myHandCounts.counts[14]) >= lastTotalCount)
                {
                    // Only jokers.
                    Candidate justJokers = new Candidate();

                    justJokers.cardCounts[13] = lastCardCount;
                    justJokers.cardCounts[14] = lastJ2Count;

                    if (justJokers.cardCounts[13] > myHandCounts.counts[13])
                    {
                        justJokers.cardCounts[14] += justJokers.cardCounts[13] - myHandCounts.counts[13];
                        justJokers.cardCounts[13] = myHandCounts.counts[13];
                    }

                    candidates.add(justJokers);
                }
            }
            else
            // Last hand holds only jokers.
            {
                // The last play was made only of 0x0E jokers, since any 0x0F was rejected above;
                // it is answered with as many 0x0F jokers, which the check ensures are held.
                Candidate usePlaceholder = new Candidate();

                usePlaceholder.cardCounts[14] = lastJ2Count;

                candidates.add(usePlaceholder);
            }
        }

        // Remove, score, then add back, so the shared tally is whole again before the next
        // candidate is scored.
        for (Candidate currCand : candidates)
        {
            myHandCounts.remove(currCand);

            currCand.score = scoreHand(myHandCounts);

            myHandCounts.add(currCand);
        }

        Collections.sort(candidates, new HandScoreComparator());

        return candidates;
    }

    /**
     * Empty low kinds earn points, large stacks of middle kinds earn bonuses, and kinds 12, 13 and
     * 14 add 50, 80 and 100 per card. Kinds 0 to 2 never count. Example in variant 0: a remainder
     * of one 0x0F joker scores 100 + (57+56+55+54) + 53 + 52 + 51 + 50 + 100 = 628.
     */
    public static int scoreHand(HandCounts handCounts)
    {
        int eval = 0;
        if (handCounts.counts[3] == 0)
        {
            eval += 100;
        }
        
        int start = 4;
        
        // Variant 1 sets a flat 100 whether or not kind 3 is held, and scores kind 3 in the loop
        // instead.
        if (variant == 1)
        {
            eval = 100;
            start = 3;
        }
        
        
        
        
        // An empty kind i adds 61 - i (57 for kind 4, 54 for kind 7); counts of 1 to 5 add
        // nothing.
        for (int i = start; i < 8; i++)
        {
            if (handCounts.counts[i] == 0)
            {
                eval += 61 - i;
            }
            else if (handCounts.counts[i] == 6)
            {
                eval += 20;
            }
            else if (handCounts.counts[i] == 7)
            {
                eval += 40;
            }
            else if (handCounts.counts[i] >= 8)
            {
                eval += 50;
            }
        }

        // Kinds 8 to 11 follow the same pattern with their own points, and the stack size that
        // earns a bonus falls as the kind rises: 5 for kinds 8 and 9, 4 for kind 10, 3 for kind
        // 11.
        byte eightCount = handCounts.counts[8];

        if (eightCount == 0)
        {
            eval += 53;
        }
        else if (eightCount >= 7)
        {
            eval += 80;
        }
        else if (eightCount == 6)
        {
            eval += 50;
        }
        else if (eightCount == 5)
        {
            eval += 20;
        }

        byte nineCount = handCounts.counts[9];

        if (nineCount == 0)
        {
            eval += 52;
        }
        else if (nineCount >= 7)
        {
            eval += 100;
        }
        else if (nineCount == 6)
        {
            eval += 75;
        }
        else if (nineCount == 5)
        {
            eval += 50;
        }

        byte tenCount = handCounts.counts[10];

        if (tenCount == 0)
        {
            eval += 51;
        }
        else if (tenCount >= 6)
        {
            eval += 100;
        }
        else if (tenCount == 5)
        {
            eval += 75;
        }
        else if (tenCount == 4)
        {
            eval += 50;
        }

        byte jCount = handCounts.counts[11];

        if (jCount == 0)
        {
            eval += 50;
        }
        else if (jCount >= 5)
        {
            eval += 100;
        }
        else if (jCount == 4)
        {
            eval += 75;
        }
        else if (jCount == 3)
        {
            eval += 50;
        }

        // These kinds are weighted linearly, so every extra high card or joker raises the score.
        eval += (handCounts.counts[12] * 50);
        eval += (handCounts.counts[13] * 80);
        eval += (handCounts.counts[14] * 100);

        return eval;
    }

    /**
     * Counts the distinct plain kinds from 3 to 12, always starting at 3 whatever variant is.
     */
    public static int countKinds(HandCounts handCounts)
    {
        int found = 0;

        for (int i = 3; i < handCounts.counts.length - 2; i++)
        {
            if (handCounts.counts[i] != 0)
            {
                found++;
            }
        }

        return found;
    }

    /**
     * Turns a candidate's counts into card codes from myHand, scanning from the end; on a hand
     * ordered by sortCards this takes the lower suit of each kind first, so the plain jokers go
     * before cards 30 and 31. Returns fewer cards when myHand holds too few. A candidate may total
     * at most 24 cards, or the buffer index throws.
     */
    public static byte[] pickCards(Candidate candidate, byte myHand[])
    {
        byte candCards[] = new byte[24];

        int candCount = 0;

        // Each card maps to exactly one kind and each kind is visited once, so no card position is
        // taken twice.
        for (int i = 0; i < candidate.cardCounts.length; i++)
        {
            byte count = candidate.cardCounts[i];

            if (count != 0)
            {
                for (int j = myHand.length - 1; j >= 0; j--)
                {
                    byte card = myHand[j];

                    byte value = (byte) (card & 0x0F);

                    byte valueRank = 0;

                    // Same mapping as HandCounts; a value-0 card gets -3 here, matches no kind and
                    // is skipped.
                    if ((value == 14) || (value == 15))
                    {
                        valueRank = (byte) (value - 1);
                    }
                    else if ((value == 1) || (value == 2))
                    {
                        valueRank = (byte) (10 + value);
                    }
                    else
                    {
                        valueRank = (byte) (value - 3);
                    }

                    if (valueRank == i)
                    {
                        count--;
                        candCards[candCount++] = myHand[j];
                    }

                    // The break follows the match so the scan stops as soon as this kind's count
                    // is filled.
                    if (count == 0)
                    {
                        break;
                    }
                }
            }
        }

        // Trims the buffer to the cards actually found.
        byte result[] = new byte[candCount];

        System.arraycopy(candCards, 0, result, 0, candCount);

        return result;
    }
}
