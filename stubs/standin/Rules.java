package standin;

import java.util.*;

/**
 * The card rules as the client plays them (emperor/HandAnalyzer). A card is suit << 4 | value,
 * value 1 = A, 2, 6..13; the jokers are 0x0E/0x1E (small; 30 is the guard card) and
 * 0x0F/0x1F (big; 31 is the emperor card). A play is cards of one value, optionally padded with
 * jokers, or jokers only. Ranking 6 < 7 < ... < K < A < 2; an all-joker play ranks 0 and beats
 * any plain play of the same size that it may follow.
 */
final class Rules {
    static final int GUARD = 30, EMPEROR = 31;

    static boolean small(int c) { return c == 0x0E || c == 0x1E; }
    static boolean big(int c) { return c == 0x0F || c == 0x1F; }
    /** Kind index: 6..K -> 3..10, A -> 11, 2 -> 12. */
    static int kind(int c) { int v = c & 15; return v == 1 ? 11 : v == 2 ? 12 : v - 3; }

    /** 4 decks without 3, 4, 5 and three of the sixes: 165 cards. */
    static List<Integer> deck() {
        List<Integer> d = new ArrayList<>();
        for (int v : new int[]{1, 2, 6, 7, 8, 9, 10, 11, 12, 13})
            for (int s = 0; s < 4; s++)
                for (int k = 0; k < 4; k++) if (!(v == 6 && s > 0 && k == 0)) d.add(s << 4 | v);
        for (int k = 0; k < 3; k++) { d.add(0x0E); d.add(0x0F); }
        d.add(GUARD);
        d.add(EMPEROR);
        return d;
    }

    /** {total, small jokers, big jokers, kind (0 = jokers only)}, or null when not one value. */
    static int[] code(List<Integer> cs) {
        if (cs == null || cs.isEmpty()) return null;
        int sm = 0, bg = 0, k = -1;
        for (int c : cs) {
            if (small(c)) sm++;
            else if (big(c)) bg++;
            else {
                int v = c & 15;
                if (v < 1 || v > 13 || (v > 2 && v < 6) || (k >= 0 && k != kind(c))) return null;
                k = kind(c);
            }
        }
        return new int[]{cs.size(), sm, bg, Math.max(k, 0)};
    }

    /** Variant 0 (table type 0): sixes may lead only as the whole remaining hand, without jokers. */
    static boolean canLead(List<Integer> cs, int handSize, int variant) {
        int[] c = code(cs);
        return c != null && !(variant == 0 && c[3] == 3 && (c[0] != handSize || c[1] + c[2] > 0));
    }

    /** Same count; the last play holds no big joker; my big jokers cover its small ones; higher value or jokers only. */
    static boolean beats(List<Integer> cs, List<Integer> last) {
        int[] a = code(cs), b = code(last);
        if (a == null) return false;
        if (b == null) return true;
        return a[0] == b[0] && b[2] == 0 && a[2] >= b[1] && (a[3] > b[3] || a[3] == 0);
    }

    static boolean has(List<Integer> hand, List<Integer> cs) {
        List<Integer> h = new ArrayList<>(hand);
        for (Integer c : cs) if (!h.remove(c)) return false;
        return true;
    }

    static void remove(List<Integer> hand, List<Integer> cs) { for (Integer c : cs) hand.remove(c); }

    static TreeMap<Integer, List<Integer>> plain(List<Integer> hand) {
        TreeMap<Integer, List<Integer>> m = new TreeMap<>();
        for (int c : hand) if (!small(c) && !big(c)) m.computeIfAbsent(kind(c), k -> new ArrayList<>()).add(c);
        return m;
    }

    static List<Integer> pick(List<Integer> hand, boolean wantBig) {
        List<Integer> l = new ArrayList<>();
        for (int c : hand) if (wantBig ? big(c) : small(c)) l.add(c);
        Collections.sort(l); // plain jokers before the guard / emperor card
        return l;
    }

    /** Lowest legal lead: all cards of the lowest allowed value, else the small, else the big jokers. */
    static List<Integer> lead(List<Integer> hand, int variant) {
        TreeMap<Integer, List<Integer>> byKind = plain(hand);
        List<Integer> sm = pick(hand, false), bg = pick(hand, true);
        for (Map.Entry<Integer, List<Integer>> e : byKind.entrySet()) {
            if (e.getKey() == 3 && variant == 0 && e.getValue().size() != hand.size()) continue;
            return e.getValue();
        }
        return !sm.isEmpty() ? sm : !bg.isEmpty() ? bg : new ArrayList<>(hand);
    }

    /** Lowest play that beats last, using as few jokers as possible; null = pass. */
    static List<Integer> follow(List<Integer> hand, List<Integer> last) {
        int[] b = code(last);
        if (b == null || b[2] > 0) return null;
        int n = b[0], need = b[1];
        List<Integer> sm = pick(hand, false), bg = pick(hand, true);
        for (Map.Entry<Integer, List<Integer>> e : plain(hand).entrySet()) {
            if (e.getKey() <= b[3] || e.getKey() == 3) continue;
            int p = Math.min(e.getValue().size(), n - need);
            if (p <= 0) continue;
            List<Integer> r = jokers(sm, bg, n - p, need);
            if (r == null) continue;
            r.addAll(0, e.getValue().subList(0, p));
            return r;
        }
        return jokers(sm, bg, n, need);
    }

    /** j jokers with at least minBig big ones, small ones first; null when not held. */
    static List<Integer> jokers(List<Integer> sm, List<Integer> bg, int j, int minBig) {
        int useS = Math.min(j - minBig, sm.size()), useB = j - useS;
        if (useS < 0 || useB > bg.size()) return null;
        List<Integer> r = new ArrayList<>(sm.subList(0, useS));
        r.addAll(bg.subList(0, useB));
        return r;
    }

    /** Rough hand strength for a bot's decisions: big joker 3, small joker 2, a two 1. */
    static int strength(List<Integer> hand) {
        int s = 0;
        for (int c : hand) s += big(c) ? 3 : small(c) ? 2 : (c & 15) == 2 ? 1 : 0;
        return s;
    }
}
