package standin;

import static standin.GameServer.j;
import static standin.GameServer.put;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.Account;

/**
 * One five-seat table of the TCP table server (emperor.md section 2): join, ready, deal, throne
 * offer, role declarations, turns, result; chat, leave, robot play, kick / protect and
 * reconnect (a player whose round ended while away hears state 4 and joins again). Stage 0
 * idle, 1 throne offer, 2 roles, 3 card play. Bots (and humans in robot mode, away or out of
 * time) act through the shared timer.
 */
final class Table {
    final Room room;
    final Seat[] seats = new Seat[5];
    int stage, step, offered, abdications, emperor = -1, guard = -1, turn, lastPlayer = -1;
    boolean solo, free;
    final int[] decl = new int[5]; // role declarations: 0 none, 1 open (明), 2 secret (暗)
    List<Integer> lastPlay;
    final Set<Integer> passed = new HashSet<>();
    final List<Integer> order = new ArrayList<>(), played = new ArrayList<>();

    Table(Room room) { this.room = room; }

    static final class Seat {
        final Account acc;
        Conn conn;
        boolean ready, rbt, away;
        int kickedBy;
        final List<Integer> hand = new ArrayList<>();
        Seat(Account a, Conn c) { acc = a; conn = c; ready = a.bot; }
        boolean auto() { return acc.bot || rbt || away || conn == null; }
    }

    // ------------------------------------------------------------ rooms and connections
    static final class Room {
        final int vid, port, bm, min, max, apc, wgcc, qkgid, ttype;
        final String name;
        final List<Table> tables = new ArrayList<>();
        /** Players whose round here ended while they were away; their next join hears it first. */
        final Set<Integer> missed = new HashSet<>();

        Room(JSONObject r) {
            vid = r.optInt("vid"); port = r.optInt("port"); bm = r.optInt("bm"); min = r.optInt("min");
            max = r.optInt("max"); apc = Math.max(1, r.optInt("apc", 1)); wgcc = Math.max(1, r.optInt("wgcc", 1));
            qkgid = r.optInt("qkgid"); ttype = r.optInt("ttype"); name = r.optString("name");
        }

        void listen(InetAddress lo) throws IOException {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            try {
                ss.bind(new InetSocketAddress(lo, port));
            } catch (IOException e) {
                GameServer.log("room port " + port + " not bound: " + e.getMessage());
                return;
            }
            GameServer.daemon("standin-room-" + port).newThread(() -> {
                while (true) {
                    try {
                        Socket s = ss.accept();
                        s.setTcpNoDelay(true);
                        GameServer.daemon("standin-conn-" + port).newThread(new Conn(s, this)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
        }

        int players() {
            int n = 0;
            for (Table t : tables) for (Seat s : t.seats) if (s != null) n++;
            return n;
        }

        void onMessage(Conn c, JSONObject m) {
            int cmd = m.optInt("cmd");
            if (cmd == 1001) { join(c, m); return; }
            Table t = c.table;
            if (t != null && c.seat != null && c.seat.conn == c && t.chairOf(c.seat.acc) >= 0) t.onMessage(c.seat, cmd, m);
        }

        void join(Conn c, JSONObject m) {
            Account a = GameServer.accounts.get((int) m.optLong("uid"));
            if (a == null || a.bot || !a.skeys.contains(m.optString("skey"))) {
                GameServer.log("join refused for uid " + m.optLong("uid"));
                return;
            }
            for (Room r : GameServer.rooms)
                for (Table t : new ArrayList<>(r.tables)) {
                    int i = t.chairOf(a);
                    if (i < 0) continue;
                    if (r == this) { t.reattach(i, c); return; }
                    if (t.stage == 0) t.removeSeat(i); // a stale seat in another room
                }
            if (missed.remove(a.uid)) { // the round is over: the client joins again (sta 4)
                c.send(j("cmd", 4019, "uid", a.uid, "vid", vid, "sid", 0, "sta", 4, "players", new JSONArray()));
                return;
            }
            long tuid = m.optLong("tuid");
            Table t = null;
            if (Boolean.getBoolean("standin.shareTables"))
                for (Table x : tables)
                    if (x.stage == 0 && x.botChair() >= 0 && (tuid == 0 || x.chairOf(GameServer.accounts.get((int) tuid)) < 0)) { t = x; break; }
            if (t == null) { t = new Table(this); tables.add(t); }
            t.sit(a, c);
        }

        void onClosed(Conn c) {
            Table t = c.table;
            if (t == null || c.seat == null || c.seat.conn != c) return;
            c.seat.conn = null;
            int i = t.chairOf(c.seat.acc);
            if (i < 0) return;
            if (t.stage > 0) { c.seat.away = true; t.plan(); } else t.removeSeat(i);
        }
    }

    static final Pattern CMD = Pattern.compile("\"cmd\":(\\d+)"), STR = Pattern.compile("\"str\":\"((?:[^\"\\\\]|\\\\.)*)");

    static final class Conn implements Runnable {
        final Socket sock;
        final Room room;
        Seat seat;
        Table table;
        boolean dead;

        Conn(Socket s, Room r) { sock = s; room = r; }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                byte[] h = new byte[4];
                while (true) {
                    in.readFully(h);
                    int n = (h[0] & 255) | (h[1] & 255) << 8 | (h[2] & 255) << 16 | (h[3] & 255) << 24;
                    if (n < 0 || n > 65536) break;
                    byte[] b = new byte[n];
                    in.readFully(b);
                    JSONObject m = decode(b);
                    if (GameServer.verbose) GameServer.log(room.port + " <- " + m);
                    if (m == null) continue;
                    synchronized (GameServer.LOCK) {
                        try { room.onMessage(this, m); } catch (RuntimeException e) { e.printStackTrace(); }
                    }
                }
            } catch (IOException ignored) {
            }
            synchronized (GameServer.LOCK) {
                dead = true;
                room.onClosed(this);
            }
            try { sock.close(); } catch (IOException ignored) { }
        }

        /** Client bodies are cut at 255 bytes; a cut chat line is salvaged from the text. */
        static JSONObject decode(byte[] b) {
            for (int i = 0; i < b.length; i++) b[i] ^= 13;
            String s = new String(b, StandardCharsets.UTF_8).trim();
            JSONObject o = GameServer.parse(s);
            if (o != null) return o;
            Matcher c = CMD.matcher(s), t = STR.matcher(s);
            if (!c.find()) return null;
            o = j("cmd", Integer.parseInt(c.group(1)));
            if (t.find()) put(o, "str", t.group(1).replace("\\\"", "\"").replace("\\/", "/"));
            return o;
        }

        void send(JSONObject o) {
            if (dead) return;
            byte[] b = GameServer.ascii(o.toString()).getBytes(StandardCharsets.US_ASCII);
            if (b.length + 4 >= 5120) { GameServer.log("frame over 5120 bytes dropped: cmd " + o.optInt("cmd")); return; }
            byte[] f = new byte[b.length + 4];
            for (int i = 0; i < 4; i++) f[i] = (byte) (b.length >> (8 * i));
            for (int i = 0; i < b.length; i++) f[i + 4] = (byte) (b[i] ^ 13);
            if (GameServer.verbose) GameServer.log(room.port + " -> " + o);
            try {
                OutputStream out = sock.getOutputStream();
                out.write(f);
                out.flush();
            } catch (IOException e) {
                dead = true;
            }
        }

        /** Unbinds from the seat; a later harmless frame lets the client's stopped reader finish. */
        void detach() {
            seat = null;
            table = null;
            GameServer.later(1500, () -> send(j("cmd", 1000)));
        }
    }

    static void pushSpeaker(Account a, String text) {
        for (Room r : GameServer.rooms)
            for (Table t : r.tables)
                if (t.chairOf(a) >= 0) t.toAll(j("cmd", 4023, "b", Collections.singletonList(j("ctn", text, "name", a.nick))));
    }

    // ------------------------------------------------------------ seats
    int chairOf(Account a) {
        for (int i = 0; i < 5; i++) if (seats[i] != null && seats[i].acc == a) return i;
        return -1;
    }

    int botChair() {
        for (int i = 0; i < 5; i++) if (seats[i] != null && seats[i].acc.bot) return i;
        return -1;
    }

    boolean hasHumans() {
        for (Seat s : seats) if (s != null && !s.acc.bot) return true;
        return false;
    }

    int uid(int i) { return seats[i].acc.uid; }

    void toAll(JSONObject o) {
        for (Seat s : seats) if (s != null && s.conn != null) s.conn.send(o);
    }

    JSONObject info(int i, boolean nums) {
        Seat s = seats[i];
        Account a = s.acc;
        JSONObject p = j("uid", a.uid, "sex", a.sex, "name", GameServer.cut(a.nick, 16), "c", a.tickets, "m", a.gold,
                "exp", a.exp, "r", stage == 0 && s.ready ? 1 : 0, "sid", i, "board", a.board, "dog", a.draw,
                "win", a.win, "rbt", s.rbt ? 1 : 0, "h_p_i", a.head, "mood", a.mood, "qq", a.qq,
                "sign", GameServer.cut(a.sign, 24), "ccolor", a.left(15) != 0 ? 1 : 0, "vl", a.vlevel(), "vt", a.left(16));
        return nums ? put(p, "nums", s.hand.size()) : p;
    }

    JSONArray players(boolean nums) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < 5; i++) if (seats[i] != null) a.put(info(i, nums));
        return a;
    }

    void fillBots(Account gone) {
        for (int i = 0; i < 5; i++) if (seats[i] == null) seats[i] = new Seat(GameServer.freeBot(gone), null);
    }

    void sit(Account a, Conn c) {
        int ch = -1;
        for (int i = 0; i < 5 && ch < 0; i++) if (seats[i] == null) ch = i;
        if (ch < 0) {
            ch = botChair();
            toAll(j("cmd", 4018, "sid", ch, "uid", uid(ch)));
        }
        seats[ch] = new Seat(a, c);
        c.seat = seats[ch];
        c.table = this;
        fillBots(null);
        c.send(j("cmd", 4001, "sid", ch, "vid", room.vid, "uid", a.uid));
        toAll(j("cmd", 4003, "players", players(false)));
        plan();
    }

    void reattach(int i, Conn c) {
        Seat s = seats[i];
        if (s.conn != null && s.conn != c) s.conn.detach();
        s.conn = c;
        s.away = false;
        c.seat = s;
        c.table = this;
        c.send(j("cmd", 4001, "sid", i, "vid", room.vid, "uid", s.acc.uid));
        c.send(stage > 0 ? state(i) : j("cmd", 4003, "players", players(false)));
        plan();
    }

    /** Frees chair i (stage 0): everyone hears 4018, a bot takes the seat. */
    void removeSeat(int i) {
        Seat s = seats[i];
        toAll(j("cmd", 4018, "sid", i, "uid", s.acc.uid));
        seats[i] = null;
        if (s.conn != null) s.conn.detach();
        if (!hasHumans()) {
            room.tables.remove(this);
            step++;
            return;
        }
        fillBots(s.acc);
        toAll(j("cmd", 4003, "players", players(false)));
        plan();
    }

    /** RoomStateNotice for a reconnecting player at chair i. */
    JSONObject state(int i) {
        JSONObject o = j("cmd", 4019, "uid", uid(i), "vid", room.vid, "sid", i, "sta", stage);
        int cs = stage == 1 ? offered : stage == 3 ? turn : pending(i) ? i : emperor;
        for (int k = 0; k < 5 && stage == 2 && !pending(cs); k++) if (pending(k)) cs = k;
        put(o, "csid", cs);
        if (stage == 3) {
            put(o, "act", free ? 0 : 1);
            put(o, "s", roles());
            if (!order.isEmpty()) put(o, "over", order);
            if (!free && lastPlay != null) { put(o, "lcards", lastPlay); put(o, "s_sid", lastPlayer); }
        }
        if (!seats[i].hand.isEmpty()) put(o, "holes", seats[i].hand);
        if (!played.isEmpty()) put(o, "ocards", played);
        return put(o, "players", players(true));
    }

    // ------------------------------------------------------------ messages
    void onMessage(Seat s, int cmd, JSONObject m) {
        int c = chairOf(s.acc);
        switch (cmd) {
            case 1002:
                if (stage == 0 && !s.ready) {
                    s.ready = true;
                    toAll(j("cmd", 4004, "sid", c, "uid", s.acc.uid));
                    plan();
                }
                break;
            case 1005:
                if (stage == 3 && turn == c) {
                    List<Integer> cs = new ArrayList<>();
                    JSONArray a = m.optJSONArray("cs");
                    for (int k = 0; a != null && k < a.length(); k++) {
                        int v = a.optInt(k);
                        if (v != 0) cs.add(v == 78 ? 14 : v == 79 ? 15 : v);
                    }
                    play(c, cs, false);
                }
                break;
            case 1006:
                toAll(j("cmd", 4016, "sid", c, "uid", s.acc.uid, "tag", m.optInt("tag"), "str", GameServer.cut(m.optString("str"), 120)));
                break;
            case 1007:
                toAll(j("cmd", 4017, "sid", c, "uid", s.acc.uid, "fid", m.optInt("fid")));
                break;
            case 1008:
                if (stage == 0) { removeSeat(c); break; }
                // Leaving a running round: the player goes back to the hall, the server plays on
                // for the seat, and the seat is freed when the round ends.
                s.conn.send(j("cmd", 4018, "sid", c, "uid", s.acc.uid));
                s.conn.detach();
                s.conn = null;
                s.away = true;
                plan();
                break;
            case 1009:
                if (stage > 0 && !s.hand.isEmpty()) {
                    s.rbt = m.optInt("rbt") == 1;
                    toAll(j("cmd", 4020, "sid", c, "uid", s.acc.uid, "rbt", s.rbt ? 1 : 0));
                    plan();
                }
                break;
            case 1010:
                if (stage == 1 && offered == c) throne(c, m.optInt("act"));
                break;
            case 1012:
                if (pending(c)) declare(c, m.optInt("act"));
                break;
            case 1013: kick(c, m); break;
            case 1014:
                if (s.kickedBy != 0) {
                    s.kickedBy = 0;
                    toAll(j("cmd", 4022, "uid", s.acc.uid, "sid", c, "suid", m.optLong("suid"), "ssid", m.optInt("ssid")));
                }
                break;
            default: break;
        }
    }

    void kick(int c, JSONObject m) {
        int d = m.optInt("dsid", -1);
        if (stage != 0 || d < 0 || d > 4 || d == c || seats[d] == null) return;
        Account k = seats[c].acc;
        if (k.count(10) <= 0 && k.vfree[1] <= 0) return; // no kick card: the client offers to buy one
        Seat target = seats[d];
        target.kickedBy = k.uid;
        toAll(j("cmd", 4021, "uid", k.uid, "sid", c, "duid", target.acc.uid, "dsid", d));
        // A bot goes at once (after the animation); a player may protect with 1014 or leaves with 1008.
        GameServer.later(target.acc.bot ? 800 : 15000, () -> {
            if (stage == 0 && seats[d] == target && target.kickedBy == k.uid && room.tables.contains(this)) removeSeat(d);
        });
    }

    // ------------------------------------------------------------ the round
    int holder(int card) {
        for (int i = 0; i < 5; i++) if (seats[i].hand.contains(card)) return i;
        return 0;
    }

    void deal() {
        List<Integer> d = Rules.deck();
        Collections.shuffle(d, GameServer.rnd);
        stage = 1;
        emperor = guard = lastPlayer = -1;
        solo = free = false;
        lastPlay = null;
        abdications = 0;
        Arrays.fill(decl, 0);
        passed.clear();
        order.clear();
        played.clear();
        for (int i = 0; i < 5; i++) {
            Seat s = seats[i];
            if (s.acc.bot && s.acc.gold < room.bm * 50L) s.acc.gold = GameServer.defaults.optLong("botGold");
            s.hand.clear();
            s.hand.addAll(d.subList(i * 33, i * 33 + 33));
            Collections.sort(s.hand);
            if (s.conn != null) s.conn.send(j("cmd", 4005, "uid", s.acc.uid, "sid", i, "holes", s.hand));
        }
        offered = holder(Rules.EMPEROR);
        toAll(j("cmd", 4006, "uid", uid(offered), "sid", offered));
        plan();
    }

    /** act 1 takes the throne; act 2 passes card 31 to the previous chair, which is offered next. */
    void throne(int c, int act) {
        if (act == 1) {
            emperor = c;
            guard = holder(Rules.GUARD);
            solo = guard == c;
            stage = 2;
            toAll(j("cmd", 4007, "sid", c, "uid", uid(c), "act", 1));
            plan();
            return;
        }
        int to = (c + 4) % 5;
        seats[c].hand.remove(Integer.valueOf(Rules.EMPEROR));
        seats[to].hand.add(Rules.EMPEROR);
        toAll(j("cmd", 4007, "sid", c, "uid", uid(c), "act", 2));
        if (++abdications >= 5) { after(GameServer.botDelay, this::deal); return; } // nobody took it: deal again
        offered = to;
        plan();
    }

    boolean pending(int i) { return stage == 2 && decl[i] == 0 && (i != emperor || solo); }

    boolean rebel(int i) { return i != emperor && (solo || i != guard); }

    int rebelsOpen() {
        int n = 0;
        for (int i = 0; i < 5; i++) if (rebel(i) && decl[i] == 1) n++;
        return n;
    }

    /** A declared role: 3 明保, 4 明反, 5 暗保, 6 暗反, 7 明独, 9 the emperor's secret solo. */
    void declare(int c, int act) {
        act = act == 1 ? 1 : 2;
        int code;
        if (c == emperor) code = act == 1 ? 7 : 9;
        else if (!solo && c == guard) code = act == 1 ? 3 : 5;
        else {
            if (!solo && rebelsOpen() >= 2) act = 1; // two rebels declared: the third follows
            code = act == 1 ? 4 : 6;
        }
        decl[c] = act;
        toAll(j("cmd", 4009, "sid", c, "uid", uid(c), "act", code));
        for (int i = 0; i < 5; i++) if (pending(i)) { plan(); return; }
        stage = 3;
        free = true;
        turn = emperor;
        toAll(j("cmd", 4010, "s", roles()));
        toAll(j("cmd", 4011, "sid", turn, "uid", uid(turn), "act", 0));
        plan();
    }

    /** Roles as shown: 1 emperor, 4 emperor who is openly also the guard, 2 guard, 3 rebel, 5/6 hidden. */
    int[] roles() {
        int open = rebelsOpen();
        boolean known = solo ? decl[emperor] == 1 : decl[guard] == 1 || open >= 2;
        int[] r = new int[5];
        for (int i = 0; i < 5; i++)
            r[i] = i == emperor ? (solo && decl[i] == 1 ? 4 : 1)
                    : rebel(i) ? (known || decl[i] == 1 ? 3 : 6)
                    : (decl[i] == 1 || open >= 2 ? 2 : 5);
        return r;
    }

    int next(int c) {
        for (int k = 1; k <= 5; k++) if (!seats[(c + k) % 5].hand.isEmpty()) return (c + k) % 5;
        return c;
    }

    /**
     * A play (or pass, when cs is empty) by chair c. auto: the timer acts for the seat. An
     * illegal play, a pass on a free lead or a timeout is replaced: a lead must play (the lowest
     * lead); when following, a bot / robot plays its lowest beating play and a player passes.
     */
    void play(int c, List<Integer> cs, boolean auto) {
        Seat s = seats[c];
        List<Integer> hand = s.hand;
        boolean legal = !cs.isEmpty() && Rules.has(hand, cs)
                && (free ? Rules.canLead(cs, hand.size(), room.ttype) : Rules.beats(cs, lastPlay));
        if (auto || !legal) {
            if (auto || free || !cs.isEmpty())
                cs = free ? Rules.lead(hand, room.ttype) : auto && s.auto() ? Rules.follow(hand, lastPlay) : null;
            if (cs == null) cs = new ArrayList<>();
        }
        if (cs.isEmpty()) {
            passed.add(c);
            toAll(j("cmd", 4012, "uid", s.acc.uid, "sid", c, "act", 1, "nums", hand.size(), "cs", new int[]{0}));
        } else {
            Rules.remove(hand, cs);
            played.addAll(cs);
            toAll(j("cmd", 4012, "uid", s.acc.uid, "sid", c, "act", free ? 0 : 1, "nums", hand.size(), "cs", cs));
            lastPlay = cs;
            lastPlayer = c;
            passed.clear();
            free = false;
            if (hand.isEmpty()) order.add(c);
        }
        if (decided()) { finish(); return; }
        int n = next(c);
        boolean lpOut = seats[lastPlayer].hand.isEmpty(), allPassed = true;
        for (int i = 0; i < 5; i++) if (!seats[i].hand.isEmpty() && !passed.contains(i)) allPassed = false;
        if (n == lastPlayer || (lpOut && allPassed)) {
            // Everyone passed: the last player leads freely (the next one in turn if out of cards).
            free = true;
            turn = lpOut ? next(lastPlayer) : lastPlayer;
            lastPlay = null;
            passed.clear();
        } else turn = n;
        toAll(j("cmd", 4011, "sid", turn, "uid", uid(turn), "act", free ? 0 : 1));
        plan();
    }

    /**
     * The round ends once the score is fixed (HelpScreen rules): emperor and guard both out, or
     * all three rebels out; a secret solo (暗独) when the solo is out or two others are; an open
     * solo (明独) with the first player out.
     */
    boolean decided() {
        int n = order.size(), e = 0;
        if (solo) return decl[emperor] == 1 ? n >= 1 : order.contains(emperor) || n >= 2;
        for (int ch : order) if (!rebel(ch)) e++;
        return e == 2 || n - e == 3;
    }

    /** Score units per chair (the 1-point table of the rules, doubled for 明保 / 造反 / 暗独被反). */
    int[] units() {
        int[] u = new int[5];
        if (solo) {
            int pos = order.indexOf(emperor) + 1, v;
            if (decl[emperor] == 1) v = pos == 1 ? 6 : -6;
            else v = (pos == 1 ? 3 : pos == 2 ? 0 : -3) * (rebelsOpen() >= 2 ? 2 : 1);
            for (int i = 0; i < 5; i++) u[i] = i == emperor ? 4 * v : -v;
            return u;
        }
        int sum = 0, nextPos = order.size();
        for (int x : new int[]{emperor, guard}) {
            int p = order.indexOf(x) + 1;
            sum += p > 0 ? p : ++nextPos;
        }
        int r = (6 - sum) * (decl[guard] == 1 || rebelsOpen() >= 2 ? 2 : 1);
        for (int i = 0; i < 5; i++) u[i] = i == emperor ? 2 * r : i == guard ? r : -r;
        return u;
    }

    int prerole(int i) {
        if (i == emperor) return solo ? (decl[i] == 1 ? 7 : 8) : 10;
        if (!rebel(i)) return decl[i] == 1 ? 3 : 5;
        return decl[i] == 1 || (!solo && rebelsOpen() >= 2) ? 4 : 6;
    }

    void finish() {
        int[] u = units();
        JSONArray ps = new JSONArray();
        for (int i = 0; i < 5; i++) {
            Account a = seats[i].acc;
            long gold = (long) u[i] * room.bm;
            if (gold < -a.gold) gold = -a.gold;
            int exp = u[i];
            if (exp > 0 && a.left(6) != 0) exp *= 2;   // double-score card
            if (exp < 0 && a.left(7) != 0) exp = 0;    // no-loss card
            a.gold += gold;
            a.exp += exp;
            a.board++;
            if (u[i] > 0) a.win++; else if (u[i] == 0) a.draw++;
            if (u[i] > 0 && !a.bot && a.win % room.apc == 0) a.tickets += room.wgcc;
            ps.put(j("sid", i, "exp", a.exp, "m", a.gold, "c", a.tickets, "prerole", prerole(i), "cur_m", gold, "holes", seats[i].hand));
        }
        stage = 0;
        toAll(j("cmd", 4014, "wintype", u[emperor] > 0 ? 1 : u[emperor] < 0 ? 2 : 0, "rank", order, "players", ps));
        toAll(j("cmd", 4015));
        boolean gone = false;
        for (int i = 0; i < 5; i++) {
            Seat s = seats[i];
            s.ready = s.rbt = false;
            s.hand.clear();
            if (!s.acc.bot && (s.away || s.conn == null)) {
                seats[i] = null;
                room.missed.add(s.acc.uid);
                toAll(j("cmd", 4018, "sid", i, "uid", s.acc.uid));
                gone = true;
            }
        }
        if (!hasHumans()) { room.tables.remove(this); step++; return; }
        if (gone) { fillBots(null); toAll(j("cmd", 4003, "players", players(false))); }
        plan();
    }

    // ------------------------------------------------------------ timing
    /** Runs r after ms unless the table moved on in between. */
    void after(long ms, Runnable r) {
        int my = ++step;
        GameServer.later(ms, () -> { if (step == my && room.tables.contains(this)) r.run(); });
    }

    /** Schedules whoever must act next: bots after botDelay, players after the turn timeout. */
    void plan() {
        long bot = GameServer.botDelay, human = GameServer.turnTimeout;
        switch (stage) {
            case 0: {
                boolean humansReady = hasHumans();
                int lazyBot = -1;
                for (int i = 0; i < 5; i++) {
                    Seat s = seats[i];
                    if (s == null) humansReady = false;
                    else if (!s.acc.bot && !s.ready) humansReady = false;
                    else if (s.acc.bot && !s.ready && lazyBot < 0) lazyBot = i;
                }
                if (!humansReady) { step++; return; }
                int b = lazyBot;
                if (b >= 0) after(bot, () -> { seats[b].ready = true; toAll(j("cmd", 4004, "sid", b, "uid", uid(b))); plan(); });
                else after(bot, this::deal);
                return;
            }
            case 1: {
                int c = offered;
                after(seats[c].auto() ? bot : human, () -> throne(c, abdications == 4 || Rules.strength(seats[c].hand) >= 9 ? 1 : 2));
                return;
            }
            case 2: {
                int b = -1;
                for (int i = 0; i < 5; i++) if (pending(i) && seats[i].auto() && b < 0) b = i;
                if (b >= 0) { int x = b; after(bot, () -> declare(x, botRole(x))); return; }
                after(human, () -> { for (int i = 0; i < 5; i++) if (pending(i)) declare(i, botRole(i)); });
                return;
            }
            default: {
                int c = turn;
                after(seats[c].auto() ? bot : human, () -> play(c, new ArrayList<>(), true));
            }
        }
    }

    int botRole(int i) {
        int st = Rules.strength(seats[i].hand);
        if (i == emperor) return st >= 20 ? 1 : 2;
        if (!rebel(i)) return 2;
        return st >= 12 ? 1 : 2;
    }
}
