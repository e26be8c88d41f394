/*
 * Stand-in for the game's servers: the HTTP JSON API (http://<host>:9191/api.php?action=...)
 * and the TCP table server (one listener per room port from the catalogue; frames are an
 * int32 little-endian length followed by JSON with every byte XOR 0x0D). It is written from
 * the client's own calls (packet/ServerApi, protocol beans, packet/request + response,
 * emperor/EmperorTable + HandAnalyzer) and binds a loopback address only (the system property
 * server.host, the app's own server-address setting, default 127.0.0.1). All state (accounts,
 * passwords, gold, items, tickets, rooms, tables, hands) lives in memory; every reply is
 * computed from the request and that state. The four other seats of a table are bots.
 *
 * System properties: standin.catalogue (data file, default stubs/standin/catalogue.json),
 * standin.botDelay (ms a bot waits before acting, default 300), standin.turnTimeout (ms a
 * human gets per decision, default 20000), standin.latestVersion (when set and different
 * from the client's "ver", Login offers an update; standin.forceUpdate true makes that update
 * mandatory), standin.shareTables (true: a joining
 * player fills a bot seat of an open table instead of getting a table of its own),
 * standin.log (true: log every frame and API call to stderr).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
    static final int HTTP_PORT = 9191;
    /** One lock for all state: HTTP handlers, socket readers and timers take it. */
    static final Object LOCK = new Object();
    static final Random rnd = new Random();
    static final long botDelay = Long.getLong("standin.botDelay", 300);
    static final long turnTimeout = Long.getLong("standin.turnTimeout", 20000);
    static final boolean verbose = Boolean.getBoolean("standin.log");
    /** Item types whose amount is a remaining time in seconds (PropItemView); -1 = permanent. */
    static final Set<Integer> TIMED = new HashSet<>(Arrays.asList(3, 4, 6, 7, 9, 13, 14, 15, 16));
    static final Map<Integer, String> STAT_KEYS = new LinkedHashMap<>();
    static {
        String[] k = {"3", "ali", "4", "luoli", "6", "double", "7", "lose", "9", "pass", "13", "yuan", "14", "bkd", "15", "poker"};
        for (int i = 0; i < k.length; i += 2) STAT_KEYS.put(Integer.parseInt(k[i]), k[i + 1]);
    }

    static JSONObject cat, defaults;
    static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Integer> deviceAccount = new HashMap<>();
    static final Map<String, Integer> regCount = new HashMap<>();
    static final List<Table.Room> rooms = new ArrayList<>();
    static final LinkedList<JSONObject> broadcasts = new LinkedList<>();
    static final Map<Integer, Map<Integer, Integer>> lastRanks = new HashMap<>();
    static ScheduledExecutorService timer;
    static int nextUid = 10001, nextBot = 2001;
    static long rankTime;
    static boolean started;

    public static void main(String[] args) throws InterruptedException {
        start();
        System.err.println("standin: HTTP " + System.getProperty("server.host", "127.0.0.1") + ":" + HTTP_PORT + ", rooms " + rooms.size());
        Thread.currentThread().join();
    }

    /** Starts once; a second call, or a port 9191 already bound in this JVM, is a no-op. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            String path = System.getProperty("standin.catalogue", "stubs/standin/catalogue.json");
            cat = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            defaults = cat.optJSONObject("defaults");
            JSONArray seeded = cat.optJSONArray("accounts");
            for (int i = 0; i < seeded.length(); i++) seed(seeded.optJSONObject(i));
            JSONArray rs = cat.optJSONArray("rooms");
            for (int i = 0; i < rs.length(); i++) rooms.add(new Table.Room(rs.optJSONObject(i)));
            InetAddress lo = InetAddress.getByName(System.getProperty("server.host", "127.0.0.1"));
            if (!lo.isLoopbackAddress()) throw new IllegalArgumentException("not a loopback address: " + lo);
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 50);
            } catch (BindException e) {
                log("port " + HTTP_PORT + " already bound: another copy serves it");
                return;
            }
            timer = Executors.newSingleThreadScheduledExecutor(daemon("standin-timer"));
            http.createContext("/", GameServer::serve);
            http.setExecutor(Executors.newCachedThreadPool(daemon("standin-http")));
            Thread t = daemon("standin-start").newThread(http::start); // dispatcher inherits daemon
            t.start();
            t.join();
            for (Table.Room r : rooms) r.listen(lo);
        } catch (Exception e) {
            started = false;
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    static ThreadFactory daemon(String name) {
        return r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; };
    }

    /** Runs r under the lock after ms milliseconds. */
    static void later(long ms, Runnable r) {
        timer.schedule(() -> {
            synchronized (LOCK) {
                try { r.run(); } catch (RuntimeException e) { e.printStackTrace(); }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    static void log(String s) { System.err.println("standin: " + s); }
    static long now() { return System.currentTimeMillis() / 1000; }

    // ---------------------------------------------------------------- JSON helpers
    static JSONObject j(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            if (v instanceof Collection) v = new JSONArray((Collection<?>) v);
            else if (v instanceof int[]) { JSONArray a = new JSONArray(); for (int x : (int[]) v) a.put(x); v = a; }
            o.put(k, v);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
        return o;
    }

    static JSONObject parse(String s) {
        try { return s == null ? null : new JSONObject(s); } catch (JSONException e) { return null; }
    }

    /** JSON text with every non-ASCII char escaped, so the XOR frames stay plain ASCII. */
    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (c < 0x80) b.append(c); else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    static String cut(String s, int n) { return s == null ? "" : s.length() > n ? s.substring(0, n) : s; }

    // ---------------------------------------------------------------- accounts
    static final class Account {
        int uid, sex = 1, head, mood, tickets, exp, board, win, draw, logdays, relief, vipPoints;
        long gold, regTime = now();
        String user, pwd, imei = "", nick = "", qq = "", sign = "", lastDay = "", mobile = "";
        boolean bot, land;
        final Map<Integer, Integer> items = new TreeMap<>();
        final Map<Integer, Long> until = new TreeMap<>();
        int[] vfree = new int[3]; // today's VIP free speakers, kicks, counters
        final Set<String> skeys = new HashSet<>();

        int count(int t) { return items.getOrDefault(t, 0); }
        void add(int t, int n) { items.put(t, count(t) + n); }
        long left(int t) {
            Long u = until.get(t);
            return u == null ? 0 : u < 0 ? -1 : Math.max(0, u - now());
        }
        void extend(int t, long secs) {
            long l = left(t);
            if (secs < 0) until.put(t, -1L); else if (l >= 0) until.put(t, now() + l + secs);
        }
        /** What the client shows for item t: seconds left for timed items, else the count. */
        int amount(int t) { return TIMED.contains(t) ? (int) left(t) : count(t); }
        boolean vip() { return left(16) != 0; }
        long vlevel() {
            int lv = !vip() ? 0 : vipPoints >= 1000 ? 3 : vipPoints >= 300 ? 2 : 1;
            return Math.min(vipPoints, 2500) * 100L + lv * 10L;
        }
        int vpresent() { return vfree[0] * 100 + vfree[1] * 10 + vfree[2]; }
    }

    static void seed(JSONObject s) {
        Account a = new Account();
        a.uid = s.optInt("uid");
        a.nick = s.optString("nick");
        a.sex = s.optInt("sex", 1);
        a.head = s.optInt("head");
        a.gold = s.optLong("gold");
        a.exp = s.optInt("exp");
        a.board = s.optInt("board");
        a.win = s.optInt("win");
        a.draw = s.optInt("draw");
        a.tickets = s.optInt("tickets");
        a.bot = s.optBoolean("bot");
        a.sign = s.optString("sign");
        a.mood = s.optInt("mood");
        accounts.put(a.uid, a);
    }

    static Account newAccount(String nick) {
        Account a = new Account();
        a.uid = nextUid++;
        a.nick = nick != null ? nick : "游客" + a.uid;
        a.gold = defaults.optLong("gold");
        a.tickets = defaults.optInt("tickets");
        a.sex = defaults.optInt("sex", 1);
        a.head = defaults.optInt("head");
        JSONObject it = defaults.optJSONObject("items");
        for (Iterator<String> k = it.keys(); k.hasNext(); ) { String t = k.next(); a.items.put(Integer.parseInt(t), it.optInt(t)); }
        accounts.put(a.uid, a);
        return a;
    }

    /** A bot account not seated anywhere, other than the one just gone; made up when the seeded ones are all busy. */
    static Account freeBot(Account gone) {
        for (Account a : accounts.values()) if (a.bot && a != gone && !seated(a)) return a;
        Account a = new Account();
        a.uid = nextBot++;
        a.bot = true;
        a.nick = "机器人" + (a.uid - 2000);
        a.gold = defaults.optLong("botGold");
        a.head = a.uid % 8;
        accounts.put(a.uid, a);
        return a;
    }

    static boolean seated(Account a) {
        for (Table.Room r : rooms) for (Table t : r.tables) if (t.chairOf(a) >= 0) return true;
        return false;
    }

    static int[] digits(int v) { return new int[]{v / 100, v % 100 / 10, v % 10}; }

    /** First login of a day: sign-in streak, the day's gold (credited now, shown by the hall as pending), relief and VIP gifts. */
    static void daily(Account a) {
        LocalDate today = LocalDate.now();
        if (today.toString().equals(a.lastDay)) { a.land = false; return; }
        a.logdays = today.minusDays(1).toString().equals(a.lastDay) ? Math.min(5, a.logdays + 1) : 1;
        a.lastDay = today.toString();
        a.land = true;
        a.relief = defaults.optInt("relief");
        a.vfree = a.vip() ? digits(defaults.optInt("vipGift")) : new int[3];
        a.gold += logval()[a.logdays - 1] + (a.vip() ? defaults.optLong("vmoney") : 0);
    }

    static int[] logval() {
        String[] p = defaults.optString("logval", "0;0;0;0;0").split(";");
        int[] v = new int[5];
        for (int i = 0; i < 5 && i < p.length; i++) v[i] = Integer.parseInt(p[i].trim());
        return v;
    }

    static boolean banned(String s) {
        JSONArray b = cat.optJSONArray("banned");
        for (int i = 0; i < b.length(); i++) if (s.toLowerCase().contains(b.optString(i).toLowerCase())) return true;
        return false;
    }

    static String filter(String s) {
        JSONArray b = cat.optJSONArray("banned");
        for (int i = 0; i < b.length(); i++) s = s.replace(b.optString(i), "**");
        return s;
    }

    static boolean nameTaken(String name, Account except) {
        for (Account a : accounts.values())
            if (a != except && (name.equals(a.nick) || name.equals(a.user))) return true;
        return false;
    }

    // ---------------------------------------------------------------- HTTP
    static void serve(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getLocalAddress().getAddress().getHostAddress();
            if (path.endsWith("/download/update.apk")) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else if (path.endsWith("/api.php")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                JSONObject reply;
                synchronized (LOCK) { reply = api(q, host); }
                if (verbose) log(q.get("action") + " " + q.get("param") + " -> " + reply);
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = "{\"ret\":-1}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static JSONObject ok(JSONObject data) { return j("ret", 0, "data", data); }
    static JSONObject err(int ret) { return j("ret", ret); }

    static JSONObject api(Map<String, String> q, String host) {
        String action = q.getOrDefault("action", "");
        JSONObject p = parse(q.get("param"));
        if (p == null) p = new JSONObject();
        Account me = null;
        try {
            Account a = accounts.get(Integer.parseInt(q.getOrDefault("uid", "0")));
            if (a != null && a.skeys.contains(q.get("skey"))) me = a;
        } catch (NumberFormatException ignored) { }
        switch (action) {
            case "Login": {
                String imei = p.optString("imei");
                Integer uid = deviceAccount.get(imei);
                Account a = uid != null ? accounts.get(uid) : null;
                if (a == null) { a = newAccount(null); a.imei = imei; deviceAccount.put(imei, a.uid); }
                return login(a, p, host, false);
            }
            case "Register": return register(p, host);
            case "Announcement": {
                JSONArray cs = new JSONArray(), an = cat.optJSONArray("announcements");
                for (int i = 0; i < an.length(); i++) cs.put(j("content", an.optString(i)));
                return ok(j("cs", cs));
            }
            case "VenueList": case "VenueList6": {
                JSONArray vs = new JSONArray();
                for (Table.Room r : rooms) vs.put(j("vid", r.vid, "name", r.name, "ip", host, "port", r.port,
                        "bm", r.bm, "min", r.min, "max", r.max, "apc", String.valueOf(r.apc),
                        "wgcc", String.valueOf(r.wgcc), "qkgid", r.qkgid, "ttype", r.ttype));
                return ok(j("vs", vs));
            }
            case "GoodsList": return ok(j("goodses", cat.optJSONArray("goods")));
            case "OtherGoodsList": return ok(j("goodses", cat.optJSONArray("props")));
            case "AwardList": return ok(j("awdes", cat.optJSONArray("awards")));
            case "Broadcast": return ok(j("broads", new ArrayList<>(broadcasts)));
            case "RankList": return ok(j("ranks", ranks(p.optInt("type"))));
            case "OnPlayInfo": {
                JSONObject v = new JSONObject();
                for (Table.Room r : rooms) put(v, String.valueOf(r.vid), r.players());
                return ok(j("venues", v));
            }
            default: break;
        }
        if (me == null) {
            // ExchangeAward's reply is read without a null check: answer ret 0 with an error payload.
            // A draw without a session gets index -1, which starts no spin.
            if (action.equals("Lottery")) return ok(j("index", -1));
            if (action.equals("ExchangeAward")) return ok(j("errcode", 403));
            return err(403);
        }
        switch (action) {
            case "HeartBeat": return ok(j("t", now()));
            case "MessageList": {
                List<JSONObject> ms = new ArrayList<>();
                JSONArray a = cat.optJSONArray("messages");
                for (int i = 0; i < a.length(); i++) ms.add(a.optJSONObject(i));
                ms.sort((x, y) -> y.optInt("mid") - x.optInt("mid")); // the badge wants the highest id first
                return ok(j("msgs", ms));
            }
            case "PackageList": {
                JSONArray pk = new JSONArray();
                for (int t = 1; t <= 16; t++) {
                    int n = me.amount(t);
                    if (n != 0) pk.put(j("amount", n, "tid", t));
                }
                return ok(j("packages", pk));
            }
            case "ModifyPassword": {
                String old = p.optString("oldpwd"), nw = p.optString("newpwd");
                int code = !old.equals(me.pwd == null ? "" : me.pwd) ? 1 : nw.isEmpty() ? 2 : 0;
                if (code == 0) me.pwd = nw;
                return ok(j("errcode", code));
            }
            case "UpdateUserInfo": return updateUser(me, p);
            case "BuyResponse": {
                JSONObject g = product(p.optInt("gid"));
                if (g == null) return err(404);
                if (p.optInt("err", -1) == 0) { me.gold += g.optLong("m") + g.optLong("gm"); paid(me, g); }
                return ok(j("money", me.gold));
            }
            case "OtherBuyResponse": return otherBuy(me, p);
            case "UseResponse": {
                int t = p.optInt("typeid"), n = Math.max(1, p.optInt("amount", 1));
                int f = t == 12 ? 0 : t == 10 ? 1 : t == 1 ? 2 : -1;
                if (f >= 0 && me.vfree[f] >= n) me.vfree[f] -= n;
                else if (me.count(t) >= n) { me.add(t, -n); if (t == 8) me.exp = 0; }
                else return err(402);
                return ok(j("amount", me.count(t), "vleft", f >= 0 ? me.vfree[f] : 0));
            }
            case "ExchangeAward": {
                JSONObject aw = find(cat.optJSONArray("awards"), (short) p.optInt("aid"));
                if (aw == null) return ok(j("errcode", 404));
                if (me.tickets < aw.optInt("coin")) return ok(j("errcode", 1));
                me.tickets -= aw.optInt("coin");
                int t = aw.optInt("tid");
                if (t > 0) { if (TIMED.contains(t)) me.extend(t, aw.optInt("amt") * 86400L); else me.add(t, aw.optInt("amt")); }
                me.mobile = p.optString("mobile");
                return ok(j("coin", me.tickets));
            }
            case "Lottery": return lottery(me);
            case "Broke": {
                if (me.relief <= 0) return ok(j("left", 0));
                me.relief--;
                int g = defaults.optInt("reliefGold");
                me.gold += g;
                return ok(j("left", me.relief, "pst", g));
            }
            case "SubmitBroadcast": {
                String text = cut(filter(p.optString("ctn")).trim(), 60);
                if (text.isEmpty()) return err(301);
                if (me.vfree[0] > 0) me.vfree[0]--;
                else if (me.count(12) > 0) me.add(12, -1);
                else return err(402);
                broadcasts.addFirst(j("cnt", text, "name", me.nick));
                while (broadcasts.size() > 20) broadcasts.removeLast();
                if (p.optInt("w") == 1) Table.pushSpeaker(me, text);
                return ok(j("amount", me.count(12), "vleft", me.vfree[0]));
            }
            default: return err(404);
        }
    }

    static JSONObject login(Account a, JSONObject p, String host, boolean imported) {
        daily(a);
        String skey = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(now());
        a.skeys.add(skey);
        String latest = System.getProperty("standin.latestVersion");
        boolean update = latest != null && !latest.equals(p.optString("ver", ""));
        JSONObject o = j("uid", a.uid, "name", a.nick, "sex", a.sex, "money", a.gold, "coin", a.tickets,
                "skey", skey, "logdays", a.logdays, "logval", defaults.optString("logval"),
                "land", a.land ? 1 : 0, "board", a.board, "win", a.win, "dogfall", a.draw, "exp", a.exp,
                "force", update ? (Boolean.getBoolean("standin.forceUpdate") ? 1 : 2) : 0, "qkgid", defaults.optInt("qkgid", 2), "rktime", rankTime > 0 ? rankTime : now(),
                "h_p_i", a.head, "bind", imported ? 1 : 0, "qq", a.qq, "mood", a.mood, "sign", a.sign,
                "bk", a.relief, "vtime", a.until.containsKey(16) ? a.left(16) : null, "vpresent", a.vpresent(), "vlevel", a.vlevel(),
                "vmoney", a.vip() ? defaults.optLong("vmoney") : 0);
        for (Map.Entry<Integer, String> e : STAT_KEYS.entrySet())
            if (a.left(e.getKey()) != 0) put(o, e.getValue(), a.left(e.getKey()));
        if (update) put(o, "url", host + ":" + HTTP_PORT + "/download/update.apk");
        return ok(o);
    }

    static JSONObject register(JSONObject p, String host) {
        String user = p.optString("user").trim(), pwd = p.optString("pwd");
        if (p.optInt("reg") != 1) {
            for (Account a : accounts.values())
                if (user.equals(a.user)) return pwd.equals(a.pwd) ? login(a, p, host, false) : err(316);
            return err(314);
        }
        if (user.isEmpty() || pwd.isEmpty()) return err(301);
        if (banned(user)) return err(502);
        if (nameTaken(user, null)) return err(315);
        String imei = p.optString("imei");
        if (regCount.getOrDefault(imei, 0) >= defaults.optInt("maxRegPerImei", 2)) return err(320);
        regCount.merge(imei, 1, Integer::sum);
        Integer dev = deviceAccount.get(imei);
        Account a = dev != null ? accounts.get(dev) : null;
        boolean imported = a != null && a.user == null; // this device's guest data moves into the account
        if (!imported) { a = newAccount(user); a.imei = imei; }
        a.user = user;
        a.pwd = pwd;
        a.nick = user;
        return login(a, p, host, imported);
    }

    static JSONObject updateUser(Account me, JSONObject p) {
        switch (p.optInt("type")) {
            case 1: {
                String n = p.optString("name").trim();
                if (n.isEmpty()) return err(301);
                if (banned(n)) return err(502);
                if (nameTaken(n, me)) return err(313);
                me.nick = cut(n, 16);
                break;
            }
            case 2: {
                int s = p.optInt("sex");
                if (s != 1 && s != 2) return err(301);
                me.sex = s;
                break;
            }
            case 3: me.head = Math.floorMod(p.optInt("h_p_i"), 8); break;
            case 4: me.qq = cut(p.optString("qq"), 16); break;
            case 5: me.mood = Math.floorMod(p.optInt("mood"), 8); break;
            case 6: {
                String s = p.optString("sign");
                if (banned(s)) return err(502);
                me.sign = cut(s, 40);
                break;
            }
            default: return err(301);
        }
        return ok(new JSONObject());
    }

    static JSONObject find(JSONArray a, int id) {
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optInt("id") == id) return a.optJSONObject(i);
        return null;
    }

    static JSONObject product(int gid) {
        JSONObject g = find(cat.optJSONArray("goods"), gid);
        return g != null ? g : find(cat.optJSONArray("props"), gid);
    }

    /** Money spent raises the VIP points. */
    static void paid(Account a, JSONObject g) { a.vipPoints = Math.min(2500, a.vipPoints + g.optInt("rmb") * 10); }

    /** Credits product g; returns the new amount the client shows (gold, item count or seconds). */
    static int grant(Account a, JSONObject g) {
        int t = g.optInt("tid"), m = g.optInt("m"), n = m + g.optInt("gm");
        if (t == 0) { a.gold += n; return (int) a.gold; }
        if (TIMED.contains(t)) {
            boolean wasVip = a.vip();
            a.extend(t, m < 0 ? -1 : n * 86400L);
            if (t == 16 && !wasVip) a.vfree = digits(g.optInt("vpresent", defaults.optInt("vipGift")));
        } else a.add(t, n);
        return a.amount(t);
    }

    static JSONObject otherBuy(Account me, JSONObject p) {
        JSONObject g = product(p.optInt("gid"));
        if (g == null) return err(404);
        int t = g.optInt("tid"), amount;
        JSONObject r = new JSONObject();
        if (!p.has("use") || p.optInt("use") == 1) {         // bought with coins
            if (!g.optString("pp").isEmpty()) return err(405);
            if (me.gold < g.optLong("rmb")) return err(401);
            me.gold -= g.optLong("rmb");
            amount = grant(me, g);
        } else if (p.optInt("err", -1) != 0) {               // money payment not made: nothing credited
            put(r, "sta", 1);
            amount = me.amount(t);
        } else {
            amount = grant(me, g);
            paid(me, g);
        }
        put(r, "money", me.gold);
        put(r, "amount", amount);
        if (t == 16) put(r, "vpresent", me.vpresent());
        return ok(r);
    }

    static JSONObject lottery(Account me) {
        if (me.count(2) <= 0) return err(402); // no medal to spend: refused, as UseResponse refuses a missing item
        me.add(2, -1);
        JSONArray slots = cat.optJSONArray("lottery");
        int total = 0;
        for (int i = 0; i < slots.length(); i++) total += slots.optJSONObject(i).optInt("weight");
        int roll = rnd.nextInt(Math.max(1, total));
        JSONObject s = slots.optJSONObject(0);
        for (int i = 0; i < slots.length(); i++) {
            s = slots.optJSONObject(i);
            if ((roll -= s.optInt("weight")) < 0) break;
        }
        int amount = 0;
        String add = "";
        if (s.has("gold")) {
            me.gold += s.optInt("gold");
            amount = (int) me.gold;
            add = String.valueOf(s.optInt("gold"));
        } else if (s.has("item")) {
            int t = s.optInt("item"), n = s.optInt("amount", 1);
            if (TIMED.contains(t)) { me.extend(t, n * 86400L); add = n + "天"; } else { me.add(t, n); add = String.valueOf(n); }
            amount = me.amount(t);
        }
        return ok(j("index", s.optInt("index"), "amount", amount, "add", add));
    }

    static JSONArray ranks(int type) {
        List<Account> l = new ArrayList<>(accounts.values());
        Comparator<Account> c = type == 0 ? Comparator.comparingLong(a -> -a.gold)
                : type == 1 ? Comparator.comparingInt(a -> -a.exp)
                : Comparator.<Account>comparingDouble(a -> a.board == 0 ? 0 : -(double) a.win / a.board).thenComparingInt(a -> -a.win);
        l.sort(c.thenComparingInt(a -> a.uid));
        Map<Integer, Integer> prev = lastRanks.getOrDefault(type, Collections.emptyMap()), cur = new HashMap<>();
        JSONArray out = new JSONArray();
        for (int i = 0; i < l.size() && i < 30; i++) {
            Account a = l.get(i);
            Integer was = prev.get(a.uid);
            int value = type == 0 ? (int) Math.min(a.gold, Integer.MAX_VALUE) : type == 1 ? a.exp : a.win;
            out.put(j("uid", a.uid, "name", a.nick, "no", i + 1, "a", value, "a1", a.board,
                    "a2", a.board - a.win - a.draw, "c", was == null ? 0 : was - (i + 1), "h", a.head));
            cur.put(a.uid, i + 1);
        }
        lastRanks.put(type, cur);
        rankTime = now();
        return out;
    }

    /** A small but well-formed archive standing in for the update package. */
    static byte[] apk() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("assets/standin-update.txt"));
                z.write(("stand-in update " + System.getProperty("standin.latestVersion", "")).getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
                z.putNextEntry(new ZipEntry("classes.dex"));
                // The archive has no manifest, and its classes.dex is seeded random bytes. It
                // opens as a zip, but no device could install it as a real update package.
                byte[] filler = new byte[48 * 1024];
                new Random(7).nextBytes(filler);
                z.write(filler);
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
