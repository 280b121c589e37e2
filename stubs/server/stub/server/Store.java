/*
 * Holds all mutable server state in one object and answers each endpoint from it. Articles, hot
 * words and accounts load from the data JSON, with article and registration times set relative to
 * startTime so seeded data always looks recent. Endpoint methods read parameters through Req.p and
 * Req.i, so an absent value arrives as an empty string or a default. The methods mutate accounts,
 * ledgers, counters and statistics in place. A balance changes only in addEntry, which appends a
 * ledger entry; taskAward and finished derive task limits from that ledger.
 */
package stub.server;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import stub.server.StandInServer.Reply;
import stub.server.StandInServer.Req;

/**
 * Stands in for the app servers' data and logic: accounts, SMS codes, points, sign-in, tasks, invites,
 * favourites, channel subscriptions, news lists, search, ranks, configuration and statistics. Each endpoint
 * method reads the request and the stored state and computes its reply in the shape the app parses.
 * StandInServer calls every method while holding this object's lock.
 */
final class Store {

    static final long DAY = 24L * 60 * 60 * 1000;
    private static final int PAGE = 10;
    private static final int SEARCH_PAGE = 20;
    private static final int USER_PHONE = 1;

    final JsonObject cfg;
    final JsonObject data;
    final long startTime = System.currentTimeMillis();
    /**
     * Marked transient so that Gson neither writes it on save nor replaces it on load; load keeps
     * the base store's instance.
     */
    private final transient Random random = new Random();

    // news
    final List<Article> articles = new ArrayList<Article>();
    final List<Read> reads = new ArrayList<Read>();
    final Map<String, Integer> searchCounts = new LinkedHashMap<String, Integer>();
    /** Each search by the stkey its replies carry: how many of its rows have been sent. */
    final Map<String, Integer> searchSent = new HashMap<String, Integer>();
    // accounts
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Sms> sms = new HashMap<String, Sms>();
    final Map<String, String> lastSms = new HashMap<String, String>();
    final Map<String, JsonArray> deviceChannels = new HashMap<String, JsonArray>();
    /**
     * The constructor raises this past the largest seeded id, so new accounts never reuse one.
     * Every seeded accid must parse as a long.
     */
    private long nextAccid = 10000001;
    private int nextFav = 1;
    // statistics
    final Map<String, List<String[]>> stats = new HashMap<String, List<String[]>>();
    final Map<String, Integer> subscribeCounts = new HashMap<String, Integer>();

    static final class Article {
        String rowkey, channel, topic, source;
        long ts;
        int images, hotnews;
        List<String> keywords = new ArrayList<String>();
        List<String> body = new ArrayList<String>();
    }

    static final class Read {
        final String rowkey, accid;
        final long time;

        Read(String rowkey, String accid, long time) {
            this.rowkey = rowkey;
            this.accid = accid;
            this.time = time;
        }
    }

    static final class Login {
        int usertype, sex;
        String loginname, nickname, figureurl = "", email = "";
        long binddate;
    }

    /** One points movement; type 1 income, 2 outgo; action names the task or source. */
    static final class Entry {
        long dt;
        int type, actiontype, bonus;
        String action, mem, mem02 = "";
    }

    static final class Fav {
        String column, url;
        Article article;
    }

    static final class Account {
        String accid, password = "";
        long regTime;
        int bonus, logincnt;
        boolean firstLoginSeen, newUserNotified;
        String invitedBy;
        final Map<Integer, Login> logins = new TreeMap<Integer, Login>();
        /** yyyy-MM-dd of each sign-in, with the points it gave. */
        final Map<String, Integer> signDays = new TreeMap<String, Integer>();
        final List<Entry> ledger = new ArrayList<Entry>();
        final List<Long> shareTimes = new ArrayList<Long>();
        final List<Long> readTimes = new ArrayList<Long>();
        final List<Fav> favs = new ArrayList<Fav>();
        JsonArray channels;

        /**
         * Prefers the phone login (usertype 1). Otherwise the TreeMap gives the lowest usertype,
         * and an account with no logins gives null.
         */
        Login main() {
            Login l = logins.get(USER_PHONE);
            return l != null ? l : logins.isEmpty() ? null : logins.values().iterator().next();
        }
    }

    static final class Sms {
        String code, type;
        long time;
    }

    static File defaultDataFile() {
        String path = System.getProperty("henan.server.data");
        if (path != null) {
            return new File(path);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/standin-data.json");
            if (f.isFile()) {
                return f;
            }
        }
        return new File(dir, "stubs/server/standin-data.json");
    }

    Store(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        cfg = data.getAsJsonObject("config");
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.rowkey = o.get("rowkey").getAsString();
            a.channel = o.get("channel").getAsString();
            a.topic = o.get("topic").getAsString();
            a.source = o.get("source").getAsString();
            // With minutesAgo 90, the article's ts is 5,400,000 ms before the server started.
            a.ts = startTime - o.get("minutesAgo").getAsLong() * 60000L;
            a.images = o.get("images").getAsInt();
            a.hotnews = o.get("hotnews").getAsInt();
            for (JsonElement k : o.getAsJsonArray("keywords")) {
                a.keywords.add(k.getAsString());
            }
            for (JsonElement p : o.getAsJsonArray("body")) {
                a.body.add(p.getAsString());
            }
            articles.add(a);
        }
        // Newest first. channelArticles, newsList paging and search offsets all depend on this
        // order.
        Collections.sort(articles, (x, y) -> Long.compare(y.ts, x.ts));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("hotWords").entrySet()) {
            searchCounts.put(e.getKey(), e.getValue().getAsInt());
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.accid = o.get("accid").getAsString();
            a.password = o.get("password").getAsString();
            a.regTime = startTime - o.get("regDaysAgo").getAsLong() * DAY;
            a.newUserNotified = true;
            for (JsonElement le : o.getAsJsonArray("logins")) {
                JsonObject lo = le.getAsJsonObject();
                Login l = newLogin(lo.get("usertype").getAsInt(), lo.get("loginname").getAsString(),
                        lo.get("nickname").getAsString(), lo.get("sex").getAsInt(), a.regTime);
                l.email = lo.get("email").getAsString();
                a.logins.put(l.usertype, l);
            }
            accounts.put(a.accid, a);
            nextAccid = Math.max(nextAccid, Long.parseLong(a.accid) + 1);
        }
    }

    /** The state that StandInServer.save wrote, over a store from the data file (for the random source). */
    static Store load(File dataFile, File state) throws IOException {
        Store base = new Store(dataFile);
        // The InstanceCreator hands Gson the freshly built base store, so saved fields overwrite
        // it. Fields missing from the saved JSON keep their data-file values.
        return new GsonBuilder().registerTypeAdapter(Store.class, (InstanceCreator<Store>) t -> base).create()
                .fromJson(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8), Store.class);
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate dayOf(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static long startOf(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Base64 from a query value; a '+' that became a space on the way is put back. */
    static String unb64(String s) {
        // Bad Base64 throws IllegalArgumentException; callers catch RuntimeException.
        return new String(Base64.getDecoder().decode(s.trim().replace(' ', '+')), StandardCharsets.UTF_8);
    }

    static Reply json(JsonElement e) {
        return Reply.json(e);
    }

    /**
     * Takes alternating String keys and values, e.g. obj("stat", 0, "msg", "ok"). A null value
     * becomes JSON null.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    static Reply stat(int stat, String msg) {
        return json(obj("stat", stat, "msg", msg));
    }

    Account account(Req r, String param) {
        return accounts.get(r.p(param));
    }

    Account byLogin(int usertype, String loginname) {
        for (Account a : accounts.values()) {
            Login l = a.logins.get(usertype);
            if (l != null && l.loginname.equals(loginname)) {
                return a;
            }
        }
        return null;
    }

    Login newLogin(int usertype, String loginname, String nickname, int sex, long when) {
        Login l = new Login();
        l.usertype = usertype;
        l.loginname = loginname;
        l.nickname = nickname;
        l.sex = sex;
        l.binddate = when;
        return l;
    }

    Account newAccount(Login first, String password, String base) {
        Account a = new Account();
        a.accid = String.valueOf(nextAccid++);
        a.password = password == null ? "" : password.toLowerCase();
        a.regTime = System.currentTimeMillis();
        if (first.figureurl.isEmpty()) {
            first.figureurl = base + "/img/avatar-" + a.accid + "_96x96.png";
        }
        a.logins.put(first.usertype, first);
        accounts.put(a.accid, a);
        taskAward(a, "register");
        return a;
    }

    static String maskPhone(String phone) {
        // "13812345678" becomes "138****5678"; any other length is returned unchanged.
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** All logins of an account, in the record shape the login/bind parsers read. */
    JsonObject accountReply(Account a, String msg) {
        JsonArray arr = new JsonArray();
        for (Login l : a.logins.values()) {
            arr.add(obj("accid", a.accid, "usertype", l.usertype, "loginname", l.loginname,
                    "binddate", String.valueOf(l.binddate), "nickname", l.nickname, "sex", l.sex,
                    "email", l.email, "figureurl", l.figureurl, "bonus", a.bonus, "logincnt", a.logincnt));
        }
        return obj("stat", 0, "msg", msg, "data", arr);
    }

    JsonObject task(String action) {
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("action").getAsString().equals(action)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Times a task counted for an account: today for daily tasks, ever for the others. */
    int finished(Account a, JsonObject task) {
        String action = task.get("action").getAsString();
        boolean daily = task.get("daily").getAsBoolean();
        LocalDate today = today();
        int n = 0;
        // Counts income entries for this action. For a daily task with max_times 5, the sixth
        // award on the same day is refused, and awards resume the next day.
        for (Entry e : a.ledger) {
            if (e.type == 1 && action.equals(e.action) && (!daily || dayOf(e.dt).equals(today))) {
                n++;
            }
        }
        return n;
    }

    Entry addEntry(Account a, int type, String action, int actiontype, int bonus, String mem) {
        Entry e = new Entry();
        e.dt = System.currentTimeMillis();
        e.type = type;
        e.action = action;
        e.actiontype = actiontype;
        e.bonus = bonus;
        e.mem = mem;
        a.ledger.add(e);
        // Type 1 adds to the balance and any other type subtracts.
        a.bonus += type == 1 ? bonus : -bonus;
        return e;
    }

    /** Gives a task's points unless its limit is reached; returns the points given. */
    int taskAward(Account a, String action) {
        JsonObject t = task(action);
        if (t == null || finished(a, t) >= t.get("max_times").getAsInt()) {
            return 0;
        }
        int bonus = t.get("bonus").getAsInt();
        addEntry(a, 1, action, t.get("id").getAsInt(), bonus, t.get("name").getAsString());
        return bonus;
    }

    int income(Account a, long from, long to) {
        int n = 0;
        for (Entry e : a.ledger) {
            if (e.type == 1 && e.dt >= from && e.dt < to) {
                n += e.bonus;
            }
        }
        return n;
    }

    /** The JSON object that AccountParams.buildEncodedParams put Base64 after "?code=". */
    static JsonObject codeParams(Req r) {
        try {
            return JsonParser.parseString(unb64(r.p("code"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    Account accountOf(JsonObject code) {
        JsonElement accid = code.get("accid");
        return accid == null || accid.isJsonNull() ? null : accounts.get(accid.getAsString());
    }

    // =====================================================================================
    // start-up and configuration
    // =====================================================================================

    JsonObject channelJson(JsonObject c) {
        return c.deepCopy();
    }

    /** GET: the channel list. POST with a city (pinyin): the list with that city's channel third. */
    Reply columns(Req r) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            arr.add(channelJson(e.getAsJsonObject()));
        }
        String city = r.p("city").toLowerCase();
        JsonObject cities = data.getAsJsonObject("cityChannels");
        if (!city.isEmpty() && cities.has(city)) {
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (JsonElement e : arr) {
                list.add(e);
            }
            // Inserts at index 2, i.e. third, or at the end when there are fewer than two
            // channels.
            list.add(Math.min(2, list.size()), channelJson(cities.getAsJsonObject(city)));
            arr = new JsonArray();
            for (JsonElement e : list) {
                arr.add(e);
            }
        }
        return json(arr);
    }

    /** The first key the app sent after a key item was issued (keyIssued), and the one refused after rotateKey. */
    private String boundKey, staleKey;
    private boolean keyIssued;

    /**
     * stat 101 for a user-centre request that carries the refused key, else null. The key cannot be
     * derived here from the item, so the first key seen after the item was issued is bound to it.
     */
    Reply refusedKey(Req r) {
        // Reads the raw parameter, so only user-centre requests that actually carry a key are
        // checked.
        String key = r.params.get("key");
        if (key == null || !r.path.startsWith("/ucenter/")) {
            return null;
        }
        // cloudKey sets keyIssued; the first user-centre key seen afterwards is bound. After
        // rotateKey, that bound key becomes staleKey and every later request with it gets stat
        // 101.
        if (keyIssued) {
            boundKey = key;
            keyIssued = false;
        }
        return key.equals(staleKey) ? stat(101, "key expired") : null;
    }

    void rotateKey() {
        String item = data.get("cloudKey").getAsString();
        // Rotates the item by one character, e.g. "abcd" becomes "bcda", so the app's next fetch
        // of /app/key sees a different item.
        data.addProperty("cloudKey", item.substring(1) + item.charAt(0));
        staleKey = boundKey;
        boundKey = null;
        keyIssued = false;
    }

    Reply cloudKey(Req r) {
        keyIssued = true;
        JsonArray arr = new JsonArray();
        arr.add(data.get("cloudKey").getAsString());
        return json(arr);
    }

    Reply useTime(Req r) {
        return json(cfg.getAsJsonObject("usetime"));
    }

    Reply globalConfig(Req r) {
        return json(cfg.getAsJsonObject("global"));
    }

    Reply updateInfo(Req r) {
        JsonObject u = cfg.getAsJsonObject("update").deepCopy();
        u.addProperty("status", true);
        u.addProperty("url", r.base + "/page/" + u.remove("page").getAsString() + ".html");
        return json(u);
    }

    Reply listAd(Req r) {
        return json(cfg.getAsJsonObject("listAd"));
    }

    Reply activeConfig(Req r) {
        JsonObject a = cfg.getAsJsonObject("active");
        JsonObject config = obj("show_s_window", a.get("show_s_window").getAsBoolean(),
                "title", a.get("title").getAsString(),
                "url", r.base + "/page/" + a.get("page").getAsString() + ".html",
                "url2", r.base + "/page/" + a.get("page2").getAsString() + ".html");
        return json(obj("status", a.get("status").getAsBoolean(), "config", config));
    }

    Reply screenAd(Req r) {
        JsonObject s = cfg.getAsJsonObject("screenAd");
        return json(obj("status", s.get("status").getAsBoolean(), "show_adv", s.get("show_adv").getAsBoolean(),
                "interval", s.get("interval").getAsLong(), "delay_day", s.get("delay_day").getAsLong(),
                "url", r.base + "/page/" + s.get("page").getAsString() + ".html"));
    }

    Reply staticPage(Req r) {
        String name = r.path.substring("/page/".length(), r.path.length() - ".html".length());
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(name)) {
            return Reply.text(404, "no page " + name);
        }
        JsonObject p = pages.getAsJsonObject(name);
        return Reply.html(Pages.page(p.get("title").getAsString(), p.get("body").getAsString()));
    }

    // =====================================================================================
    // statistics
    // =====================================================================================

    /** Field names of the records, by kind and field count; TJService's online record has 10 fields. */
    static final Map<String, String> FIELDS = new HashMap<String, String>();

    static {
        FIELDS.put("install9", "appkey channel platform industry imei os osver mac ver");
        FIELDS.put("online12", "appkey channel platform industry imei os osver oi pn mac ver regtype");
        FIELDS.put("online10", "secret appkey qid prefix appver os accid sessionkey onlinetime ver");
        FIELDS.put("click11", "appkey flag channel prid udid os model net btnname description ver");
        FIELDS.put("share1", "channel");
        FIELDS.put("order6", "accid appkey from title subscribe maintype");
        FIELDS.put("subscribe6", FIELDS.get("order6"));
        FIELDS.put("feedback4", "suggestion contact accid ime");
    }

    /** Keeps a record and prints it to the console: "stat kind name=value ...". */
    void record(String kind, String[] fields) {
        List<String[]> list = stats.get(kind);
        if (list == null) {
            list = new ArrayList<String[]>();
            stats.put(kind, list);
        }
        list.add(fields);
        // Names are looked up by kind plus field count: an online record with 10 fields uses
        // "online10". Any unknown combination prints f1, f2 and so on.
        String[] names = FIELDS.getOrDefault(kind + fields.length, "").split(" ");
        StringBuilder line = new StringBuilder("stat ").append(kind);
        for (int i = 0; i < fields.length; i++) {
            line.append(' ').append(i < names.length && !names[i].isEmpty() ? names[i] : "f" + (i + 1)).append('=')
                    .append(fields[i]);
        }
        System.out.println(line);
    }

    /** GET ?code=Base64(tab-separated record): install, online, click and share records. */
    Reply encodedStat(String kind, Req r) {
        String text;
        try {
            text = unb64(r.p("code"));
        } catch (RuntimeException e) {
            return stat(1, "bad code");
        }
        // The -1 limit keeps trailing empty fields, so the field count, and with it the FIELDS
        // lookup, matches what was sent.
        String[] fields = text.split("\t", -1);
        record(kind, fields);
        return json(obj("stat", 0, "count", stats.get(kind).size()));
    }

    /** POST j={a,i,f,n[],t[],m[]}: subscription statistics; t 1 (subscribe) or 0 (cancel) counts per title. */
    Reply titleStat(String kind, Req r) {
        JsonObject j;
        try {
            j = JsonParser.parseString(r.p("j")).getAsJsonObject();
        } catch (RuntimeException e) {
            return stat(1, "bad j");
        }
        JsonArray n = j.getAsJsonArray("n");
        JsonArray t = j.getAsJsonArray("t");
        JsonArray m = j.getAsJsonArray("m");
        for (int i = 0; n != null && i < n.size(); i++) {
            String title = n.get(i).getAsString();
            record(kind, new String[] {j.get("a").getAsString(), j.get("i").isJsonNull() ? "" : j.get("i").getAsString(),
                    j.get("f").getAsString(), title, t.get(i).getAsString(), m.get(i).getAsString()});
            Integer c = subscribeCounts.get(title);
            // t "1" adds one and any other value subtracts one. rss adds the net count to each
            // title's order_num.
            subscribeCounts.put(title, (c == null ? 0 : c) + ("1".equals(t.get(i).getAsString()) ? 1 : -1));
        }
        return json(obj("stat", 0));
    }

    /** A logged-in read (accid): counts for the read rank and the read task. */
    Reply readReport(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        a.readTimes.add(System.currentTimeMillis());
        int bonus = taskAward(a, "read");
        return json(obj("stat", 0, "bonus", bonus, "count", a.readTimes.size()));
    }

    Reply firstLogin(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        boolean first = !a.firstLoginSeen;
        a.firstLoginSeen = true;
        return json(obj("stat", 0, "first", first));
    }

    /** POST suggestion, contact, accid, ime: stored as a "feedback" record; result 1, or 0 without a suggestion. */
    Reply feedback(Req r) {
        String suggestion = r.p("suggestion");
        if (suggestion.trim().isEmpty()) {
            return json(obj("data", obj("result", 0)));
        }
        record("feedback", new String[] {suggestion, r.p("contact"), r.p("accid"), r.p("ime")});
        return json(obj("data", obj("result", 1)));
    }

    Reply firstFeedback(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        return json(obj("stat", 0, "bonus", taskAward(a, "feedback")));
    }

    // =====================================================================================
    // news
    // =====================================================================================

    String articleUrl(String base, Article a) {
        return base + "/news/a/" + a.rowkey + ".html";
    }

    Article articleByUrl(String url) {
        int i = url.indexOf("/news/a/");
        if (i < 0) {
            return null;
        }
        String rest = url.substring(i + 8);
        int end = rest.indexOf(".html");
        String rowkey = end < 0 ? rest : rest.substring(0, end);
        for (Article a : articles) {
            if (a.rowkey.equals(rowkey)) {
                return a;
            }
        }
        return null;
    }

    static String date(long ts) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                .format(java.time.Instant.ofEpochMilli(ts).atZone(ZoneId.systemDefault()));
    }

    JsonArray images(String base, Article a, boolean large) {
        JsonArray arr = new JsonArray();
        int count = large ? 1 : a.images;
        int w = large ? 640 : 240;
        int h = large ? 320 : 160;
        for (int i = 0; i < count; i++) {
            arr.add(obj("src", base + "/img/" + a.rowkey + "-" + i + "_" + w + "x" + h + ".png",
                    "imgwidth", w, "imgheight", h));
        }
        return arr;
    }

    /** One list item as TopNewsLoader / NewsListFetcher read it. */
    JsonObject newsItem(String base, Article a) {
        return obj("rowkey", a.rowkey, "topic", a.topic, "source", a.source, "date", date(a.ts),
                "type", a.channel, "url", articleUrl(base, a), "hotnews", a.hotnews, "isnxw", 0, "isJian", 0,
                "isvideo", 0, "ispicnews", a.images > 1 ? 1 : 0, "miniimg_size", a.images,
                "miniimg", images(base, a, false), "lbimg", images(base, a, true));
    }

    /**
     * Articles of a channel type, newest first; "toutiao" and "all" are every channel but "archive", which
     * only search finds.
     */
    List<Article> channelArticles(String type) {
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles) {
            if ((type.isEmpty() || "toutiao".equals(type) || "all".equals(type)) && !"archive".equals(a.channel)
                    || a.channel.equals(type)) {
                list.add(a);
            }
        }
        return list;
    }

    static int indexOf(List<Article> list, String rowkey) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).rowkey.equals(rowkey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * refresh: the newest page, or with endkey only the items newer than that row key. next: num items
     * (default a page) after startkey.
     */
    Reply newsList(Req r, boolean refresh) {
        List<Article> list = channelArticles(r.p("type"));
        int from;
        int to;
        if (refresh) {
            // With endkey, refresh returns only the rows before that key, i.e. the newer ones; an
            // unknown endkey gives the first page.
            int end = r.p("endkey").isEmpty() ? -1 : indexOf(list, r.p("endkey"));
            from = 0;
            to = end >= 0 ? end : Math.min(PAGE, list.size());
        } else {
            int start = indexOf(list, r.p("startkey"));
            int num = r.i("num", PAGE);
            // An unknown startkey gives an empty list. Example: with 25 articles, startkey at
            // index 9 and no num, the reply holds indexes 10 to 19.
            from = start < 0 ? list.size() : start + 1;
            to = Math.min(list.size(), from + (num > 0 ? num : PAGE));
        }
        JsonArray arr = new JsonArray();
        for (int i = from; i < to; i++) {
            arr.add(newsItem(r.base, list.get(i)));
        }
        return json(obj("stat", "0", "data", arr));
    }

    /** The article page; each serving counts as a read (for the news ranks). */
    Reply articlePage(Req r) {
        Article a = articleByUrl(r.path);
        if (a == null) {
            return Reply.text(404, "no article " + r.path);
        }
        reads.add(new Read(a.rowkey, r.p("ttloginid"), System.currentTimeMillis()));
        StringBuilder body = new StringBuilder();
        // Like the real article pages: a style sheet and the site logo, so an offline copy always has both.
        body.append("<link rel=\"stylesheet\" href=\"").append(r.base).append("/static/article.css\">\n");
        body.append("<p class=\"logo\"><img src=\"").append(r.base).append("/static/icon.png\" alt=\"\"></p>\n");
        body.append("<p class=\"src\">").append(Pages.esc(a.source)).append(" ").append(date(a.ts)).append("</p>\n");
        for (int i = 0; i < a.body.size(); i++) {
            body.append("<p>").append(Pages.esc(a.body.get(i))).append("</p>\n");
            if (i < a.images) {
                body.append("<p><img src=\"").append(r.base).append("/img/").append(a.rowkey).append('-').append(i)
                        .append("_640x320.png\" alt=\"\"></p>\n");
            }
        }
        return Reply.html(Pages.page(a.topic, body.toString()));
    }

    static List<String> splitWords(String keywords) {
        List<String> words = new ArrayList<String>();
        for (String w : keywords.trim().split("[\\s,，]+")) {
            if (!w.isEmpty() && !words.contains(w)) {
                words.add(w);
            }
        }
        return words;
    }

    /** An article matches when its title, keywords or channel contain the whole phrase or every word. */
    List<Article> match(String keywords) {
        String phrase = keywords.trim().toLowerCase();
        List<String> words = splitWords(phrase);
        List<Article> list = new ArrayList<Article>();
        if (phrase.isEmpty()) {
            return list;
        }
        for (Article a : articles) {
            String text = (a.topic + " " + String.join(" ", a.keywords)).toLowerCase();
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (text.contains(phrase) || all) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Keyword search, pages of 20: each reply's stkey names its search, and a request with that stkey gets the
     * page after the last one sent for it; an empty or unknown stkey starts a new search. lastcol is the last
     * row key sent.
     */
    Reply search(Req r) {
        String keywords = r.p("keywords");
        String stkey = r.p("stkey");
        Integer sent = searchSent.get(stkey);
        int offset = sent == null ? 0 : sent;
        // An empty or unknown stkey starts a new search under a random hex key at offset 0.
        if (sent == null) {
            stkey = Long.toHexString(random.nextLong());
        }
        // Only the first page of a search counts toward hot words, so paging does not inflate the
        // count.
        if (sent == null && !keywords.trim().isEmpty()) {
            String k = keywords.trim();
            Integer c = searchCounts.get(k);
            searchCounts.put(k, c == null ? 1 : c + 1);
        }
        List<Article> found = match(keywords);
        List<String> words = splitWords(keywords);
        JsonArray arr = new JsonArray();
        String lastcol = r.p("lastcol");
        // With 45 matches, a new search sends rows 0 to 19. The same stkey then gives 20 to 39,
        // then 40 to 44, then empty pages.
        int end = Math.min(found.size(), offset + SEARCH_PAGE);
        for (int i = offset; i < end; i++) {
            Article a = found.get(i);
            JsonArray imgs = new JsonArray();
            JsonArray mini = images(r.base, a, false);
            for (int j = 0; j < mini.size(); j++) {
                JsonObject m = mini.get(j).getAsJsonObject();
                imgs.add(obj("idx", j, "src", m.get("src").getAsString(), "imgname", a.rowkey + "-" + j + ".png",
                        "imgwidth", m.get("imgwidth").getAsInt(), "imgheight", m.get("imgheight").getAsInt()));
            }
            arr.add(obj("url", articleUrl(r.base, a), "title", a.topic, "ts", String.valueOf(a.ts),
                    "source", a.source, "date", date(a.ts), "imgstr", imgs));
            lastcol = a.rowkey;
        }
        JsonArray split = new JsonArray();
        for (String w : words) {
            split.add(w);
        }
        searchSent.put(stkey, Math.max(offset, end));
        return json(obj("data", arr, "splitwordsarr", String.join(",", words),
                "stkey", stkey, "lastcol", lastcol, "splitword", split));
    }

    /** Known words (searched words, article keywords, catalogue titles) sharing a character with the request. */
    Reply similarWords(Req r) {
        String req = r.p("reqwords").trim();
        Set<String> pool = new LinkedHashSet<String>(sortedSearches());
        for (Article a : articles) {
            pool.addAll(a.keywords);
        }
        for (JsonElement c : data.getAsJsonArray("catalog")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sub_list")) {
                pool.add(s.getAsJsonObject().get("title").getAsString());
            }
        }
        JsonArray arr = new JsonArray();
        for (String w : pool) {
            // Stops collecting at 8 words and skips the requested word itself.
            if (arr.size() >= 8 || w.equalsIgnoreCase(req)) {
                continue;
            }
            for (char ch : req.toCharArray()) {
                if (!Character.isWhitespace(ch) && w.indexOf(ch) >= 0) {
                    arr.add(w);
                    break;
                }
            }
        }
        return json(obj("similarwords", arr));
    }

    List<String> sortedSearches() {
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(searchCounts.entrySet());
        // Descending by count; ties keep searchCounts' insertion order because List.sort is
        // stable.
        list.sort((x, y) -> y.getValue() - x.getValue());
        List<String> words = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : list) {
            words.add(e.getKey());
        }
        return words;
    }

    Reply hotWords(Req r) {
        JsonArray arr = new JsonArray();
        for (String w : sortedSearches()) {
            if (arr.size() < 10) {
                arr.add(w);
            }
        }
        return json(obj("ret", arr));
    }

    /** The subscription catalogue; each order_num, the count shown as "N订阅", follows the subscribe records. */
    Reply rss(Req r) {
        JsonArray arr = data.getAsJsonArray("catalog").deepCopy();
        for (JsonElement c : arr) {
            JsonObject co = c.getAsJsonObject();
            co.addProperty("img", r.base + "/img/" + co.get("img").getAsString() + "_120x120.png");
            for (JsonElement s : co.getAsJsonArray("sub_list")) {
                JsonObject so = s.getAsJsonObject();
                so.addProperty("img", r.base + "/img/" + so.get("img").getAsString() + "_96x96.png");
                Integer n = subscribeCounts.get(so.get("title").getAsString());
                so.addProperty("order_num", so.get("order_num").getAsInt() + (n == null ? 0 : n));
            }
        }
        return json(arr);
    }

    /** Articles of a channel type ranked by page reads in the last `days` days (then newest first). */
    Reply newsRank(Req r, int days) {
        long since = System.currentTimeMillis() - days * DAY;
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Read rd : reads) {
            if (rd.time >= since) {
                Integer c = counts.get(rd.rowkey);
                counts.put(rd.rowkey, c == null ? 1 : c + 1);
            }
        }
        List<Article> list = channelArticles(r.p("type"));
        list.sort((x, y) -> {
            int cx = counts.containsKey(x.rowkey) ? counts.get(x.rowkey) : 0;
            int cy = counts.containsKey(y.rowkey) ? counts.get(y.rowkey) : 0;
            // More reads first; on equal counts, newer first.
            return cx != cy ? cy - cx : Long.compare(y.ts, x.ts);
        });
        JsonArray arr = new JsonArray();
        for (int i = 0; i < list.size() && i < 20; i++) {
            JsonObject item = newsItem(r.base, list.get(i));
            item.addProperty("readcount", counts.containsKey(list.get(i).rowkey) ? counts.get(list.get(i).rowkey) : 0);
            arr.add(item);
        }
        return json(obj("stat", 0, "data", arr));
    }

    // =====================================================================================
    // user ranks (top_type 1 share, 2 read, 3 income; cycle_type 1 yesterday, 2 last 7 days, 3 all)
    // =====================================================================================

    static final String[] TOPS = {"share", "read", "income"};
    static final String[] CYCLES = {"yestoday", "week", "all"};

    int rankValue(Account a, int top, int cycle) {
        long now = System.currentTimeMillis();
        // Cycle 1 runs from yesterday's midnight to today's midnight. Cycle 2 is the last 7 × 24
        // hours up to now. Cycle 3 counts everything.
        long from = cycle == 1 ? startOf(today().minusDays(1)) : cycle == 2 ? now - 7 * DAY : 0;
        long to = cycle == 1 ? startOf(today()) : Long.MAX_VALUE;
        if (top == 3) {
            return income(a, from, to);
        }
        int n = 0;
        for (long t : top == 1 ? a.shareTimes : a.readTimes) {
            if (t >= from && t < to) {
                n++;
            }
        }
        return n;
    }

    List<Account> ranked(final int top, final int cycle) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : accounts.values()) {
            if (rankValue(a, top, cycle) > 0) {
                list.add(a);
            }
        }
        // Recomputes rankValue on each comparison; only accounts with a positive value are listed.
        list.sort((x, y) -> rankValue(y, top, cycle) - rankValue(x, top, cycle));
        return list;
    }

    Reply topList(Req r) {
        int show = cfg.get("rankShowNum").getAsInt();
        JsonObject lists = new JsonObject();
        for (int top = 1; top <= 3; top++) {
            for (int cycle = 1; cycle <= 3; cycle++) {
                JsonArray arr = new JsonArray();
                for (Account a : ranked(top, cycle)) {
                    if (arr.size() >= show) {
                        break;
                    }
                    Login l = a.main();
                    arr.add(obj("username", l == null ? a.accid : l.nickname, "userface", l == null ? "" : l.figureurl,
                            "userbonus", String.valueOf(rankValue(a, top, cycle)), "top_type", top, "cycle_type", cycle));
                }
                lists.add(TOPS[top - 1] + "_" + CYCLES[cycle - 1], arr);
            }
        }
        return json(obj("status", true, "show_num", show, "data", lists));
    }

    /** The account's place in each list ("未上榜" when it has nothing there). */
    Reply selfRank(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return json(obj("status", false, "show_self", false));
        }
        JsonObject self = new JsonObject();
        for (int top = 1; top <= 3; top++) {
            for (int cycle = 1; cycle <= 3; cycle++) {
                int place = ranked(top, cycle).indexOf(a) + 1;
                self.addProperty(TOPS[top - 1] + "_" + CYCLES[cycle - 1], place > 0 ? String.valueOf(place) : "未上榜");
            }
        }
        return json(obj("status", true, "show_self", true, "self_data", self));
    }

    // =====================================================================================
    // favourites
    // =====================================================================================

    Reply favList(Req r) {
        Account a = account(r, "ttaccid");
        JsonArray arr = new JsonArray();
        if (a != null) {
            for (int i = a.favs.size() - 1; i >= 0; i--) {
                Fav f = a.favs.get(i);
                JsonObject o = obj("column", f.column, "url", f.url);
                if (f.article != null) {
                    o.addProperty("topic", f.article.topic);
                    o.addProperty("source", f.article.source);
                    o.addProperty("pagedate", date(f.article.ts));
                    o.add("miniimg", images(r.base, f.article, false));
                    o.add("lbimg", images(r.base, f.article, true));
                }
                arr.add(o);
            }
        }
        return json(arr);
    }

    /** Stores a favourite by article url ("url"); stat 1 with its column id. */
    Reply favAdd(Req r) {
        Account a = account(r, "ttaccid");
        String url = r.p("url");
        if (a == null || url.isEmpty()) {
            return json(obj("stat", 0, "msg", "收藏失败"));
        }
        // Drops the query string, so the same article opened with different parameters stays one
        // favourite.
        String plain = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        for (Fav f : a.favs) {
            if (f.url.equals(plain)) {
                return json(obj("stat", 1, "column", f.column));
            }
        }
        Fav f = new Fav();
        // One counter for all accounts, so column ids are unique across the whole store.
        f.column = "fav" + nextFav++;
        f.url = plain;
        f.article = articleByUrl(plain);
        a.favs.add(f);
        return json(obj("stat", 1, "column", f.column));
    }

    /** Deletes the favourites whose columns are listed, joined by "|". */
    Reply favDelete(Req r) {
        Account a = account(r, "ttaccid");
        if (a == null) {
            return json(obj("stat", 0, "msg", "删除失败"));
        }
        List<String> cols = java.util.Arrays.asList(r.p("column").split("\\|"));
        int before = a.favs.size();
        a.favs.removeIf(f -> cols.contains(f.column));
        return json(obj("stat", 1, "deleted", before - a.favs.size()));
    }

    // =====================================================================================
    // sign-in (a round of round_num days; the last day of a round gives gift_bonus)
    // =====================================================================================

    int streakEndingAt(Account a, LocalDate d) {
        int n = 0;
        // Counts back day by day until a day with no sign-in, so a single gap ends the streak.
        while (a.signDays.containsKey(d.toString())) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    int round() {
        return cfg.getAsJsonObject("sign").get("round_num").getAsInt();
    }

    int signBonus(int dayInRound) {
        return dayInRound == round() ? cfg.getAsJsonObject("sign").get("gift_bonus").getAsInt()
                : task("sign").get("bonus").getAsInt();
    }

    /** Day of the current round reached by a streak of n days (0 for none). */
    int dayInRound(int n) {
        // With round 7: n=0 gives 0, n=7 gives 7, and n=8 gives 1.
        return n == 0 ? 0 : (n - 1) % round() + 1;
    }

    JsonObject signInfoJson(Account a, boolean status) {
        LocalDate today = today();
        boolean signed = a != null && a.signDays.containsKey(today.toString());
        int last = a == null ? 0 : dayInRound(signed ? streakEndingAt(a, today) : streakEndingAt(a, today.minusDays(1)));
        // Example with round 7: a 7-day streak ending yesterday and no sign-in today makes last 0,
        // today day 1 and tomorrow day 2.
        if (!signed && last == round()) {
            last = 0; // yesterday closed a round: today starts a new one
        }
        int todayDay = signed ? last : last + 1;
        int tomorrowDay = todayDay % round() + 1;
        int bonus = signed ? a.signDays.get(today.toString()) : 0;
        JsonObject sign = cfg.getAsJsonObject("sign");
        return obj("status", status, "today_signed", signed, "last_sign_day", last, "round_num", round(),
                "bonus", bonus, "tomorrow", signed ? signBonus(tomorrowDay) : 0,
                "today_get_bonus", signBonus(todayDay), "tomorrow_get_bonus", signBonus(tomorrowDay),
                "timestamp", System.currentTimeMillis() / 1000, "open_update", sign.get("open_update").getAsInt());
    }

    /** Signs in for today; a second sign-in the same day is refused (status false). */
    Reply signIn(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return json(obj("status", false, "msg", "请先登录"));
        }
        LocalDate today = today();
        if (a.signDays.containsKey(today.toString())) {
            JsonObject o = signInfoJson(a, false);
            o.addProperty("msg", "今天已经签到过了");
            return json(o);
        }
        // Example with round 7: a streak of 6 ending yesterday makes today day 7, which pays
        // gift_bonus and is recorded as a gift box.
        int day = dayInRound(streakEndingAt(a, today.minusDays(1)) + 1);
        int bonus = signBonus(day);
        Entry e = addEntry(a, 1, "sign", task("sign").get("id").getAsInt(), bonus, day == round() ? "签到礼盒" : "每日签到");
        e.mem02 = "连续签到" + day + "天";
        a.signDays.put(today.toString(), bonus);
        return json(signInfoJson(a, true));
    }

    /** Gson reads this into AccountInfo, whose SignInfo field is "signInfo". */
    Reply signInfo(Req r) {
        Account a = account(r, "accid");
        return json(obj("signInfo", signInfoJson(a, a != null)));
    }

    Reply signMonth(Req r) {
        Account a = account(r, "accid");
        LocalDate today = today();
        LocalDate first = today.withDayOfMonth(1);
        LocalDate lastDay = today.withDayOfMonth(today.lengthOfMonth());
        JsonObject info = signInfoJson(a, true);
        JsonArray days = new JsonArray();
        for (LocalDate d = first; !d.isAfter(lastDay); d = d.plusDays(1)) {
            Integer got = a == null ? null : a.signDays.get(d.toString());
            int inRound = got == null ? 0 : dayInRound(streakEndingAt(a, d));
            int daily = task("sign").get("bonus").getAsInt();
            days.add(obj("accid", a == null ? "" : a.accid, "sign_date", d.toString(), "get_bonus", got == null ? 0 : got,
                    "days", inRound, "ex_bonus", got == null ? 0 : Math.max(0, got - daily), "is_libao", 0,
                    "is_today", d.equals(today) ? 1 : 0));
        }
        JsonObject sign = cfg.getAsJsonObject("sign");
        info.addProperty("this_month_first_day", first.toString());
        info.addProperty("this_month_last_day", lastDay.toString());
        info.addProperty("today", today.toString());
        info.addProperty("last_version", sign.get("last_version").getAsString());
        info.addProperty("html_base64ed", b64(Pages.page("签到规则", task("sign").get("html").getAsString())));
        info.add("data", days);
        return json(info);
    }

    Reply taskList(Req r) {
        Account a = account(r, "accid");
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            arr.add(obj("id", t.get("id").getAsInt(), "name", t.get("name").getAsString(),
                    "description", t.get("description").getAsString(), "detail", t.get("detail").getAsString(),
                    "max_times", t.get("max_times").getAsInt(), "finish_nums", a == null ? 0 : finished(a, t),
                    "bonus", t.get("bonus").getAsInt(),
                    "html_base64ed", b64(Pages.page(t.get("name").getAsString(), t.get("html").getAsString()))));
        }
        return json(obj("data", arr, "open", cfg.get("openSendRed").getAsBoolean()));
    }

    // =====================================================================================
    // points
    // =====================================================================================

    Reply bonusRead(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        long today = startOf(today());
        return json(obj("stat", 0, "bonus", a.bonus, "yesterdaybonus", income(a, today - DAY, today)));
    }

    /** querytype 1 income, otherwise outgo; startdate/enddate yyyyMMdd (inclusive); pages of pagesize. */
    Reply bonusDetail(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        int type = r.i("querytype", 1) == 1 ? 1 : 2;
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
        // A date that does not match yyyyMMdd throws, and serve turns that into a 500 reply.
        LocalDate start = r.p("startdate").isEmpty() ? LocalDate.MIN : LocalDate.parse(r.p("startdate"), f);
        LocalDate end = r.p("enddate").isEmpty() ? LocalDate.MAX : LocalDate.parse(r.p("enddate"), f);
        List<Entry> list = new ArrayList<Entry>();
        for (int i = a.ledger.size() - 1; i >= 0; i--) {
            Entry e = a.ledger.get(i);
            LocalDate d = dayOf(e.dt);
            if (e.type == type && !d.isBefore(start) && !d.isAfter(end)) {
                list.add(e);
            }
        }
        int size = Math.max(1, r.i("pagesize", 20));
        // page 2 with pagesize 20 starts at entry 20, newest first. A start past the end gives
        // stat 2.
        int from = (Math.max(1, r.i("page", 1)) - 1) * size;
        if (from >= list.size()) {
            return stat(2, "暂无记录");
        }
        JsonArray arr = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            Entry e = list.get(i);
            arr.add(obj("mem", e.mem, "dt", e.dt, "detailtype", e.type, "actiontype", e.actiontype,
                    "bonus", e.bonus, "mem02", e.mem02));
        }
        return json(obj("stat", 0, "data", arr));
    }

    /** The balance, which MineBonusActivity shows as the total (income less what the mall spent). */
    Reply bonusHistory(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        return json(obj("stat", 0, "bonusall", String.valueOf(a.bonus)));
    }

    Reply timestamp(Req r) {
        return json(obj("timestamp", System.currentTimeMillis() / 1000));
    }

    /** Share points (task share / first_share) for the account in the Base64 ?code= parameters. */
    Reply shareReward(Req r, String action) {
        Account a = accountOf(codeParams(r));
        if (a == null) {
            return json(obj("status", false, "bonus", 0));
        }
        if ("share".equals(action)) {
            a.shareTimes.add(System.currentTimeMillis());
        }
        return json(obj("status", true, "bonus", taskAward(a, action)));
    }

    /** The new-user points of the account in ?code=, reported once (status false afterwards). */
    Reply newUser(Req r) {
        Account a = accountOf(codeParams(r));
        if (a == null || a.newUserNotified) {
            return json(obj("status", false, "point", "0"));
        }
        a.newUserNotified = true;
        // Usually awards nothing, because newAccount already gave the register points. The loop
        // then reports the bonus of the last register entry.
        int points = taskAward(a, "register");
        for (Entry e : a.ledger) {
            if ("register".equals(e.action)) {
                points = e.bonus;
            }
        }
        return json(obj("status", points > 0, "point", String.valueOf(points)));
    }

    /** Mall pages are signed: sign = md5(appkey + credits + secret + timestamp + uid). */
    boolean mallSigned(Req r) {
        JsonObject apps = cfg.getAsJsonObject("mall").getAsJsonObject("apps");
        String appkey = r.p("appkey");
        if (!apps.has(appkey)) {
            return false;
        }
        // The concatenation order is fixed and the hex is compared case-insensitively. An unknown
        // appkey fails before hashing.
        String expect = md5(appkey + r.p("credits") + apps.get(appkey).getAsString() + r.p("timestamp") + r.p("uid"));
        return expect.equalsIgnoreCase(r.p("sign"));
    }

    Reply mallPage(Req r) {
        String title = "activity".equals(r.p("page")) ? "积分活动" : "积分商城";
        if (r.p("sign").isEmpty()) {
            return Reply.html(Pages.page(title, "<p>请从河南头条客户端进入积分商城。</p>"));
        }
        if (!mallSigned(r)) {
            return Reply.html(Pages.page(title, "<p>签名校验失败，请重新进入。</p>"));
        }
        Account a = accounts.get(r.p("uid"));
        if (a == null) {
            return Reply.html(Pages.page(title, "<p>登录后即可用积分兑换礼品。</p>"));
        }
        StringBuilder b = new StringBuilder();
        Login l = a.main();
        b.append("<p>").append(Pages.esc(l == null ? a.accid : l.nickname)).append("，您的积分：<b id=\"credits\">")
                .append(a.bonus).append("</b></p>\n<table>\n");
        String query = "uid=" + a.accid + "&credits=" + r.p("credits") + "&appkey=" + r.p("appkey")
                + "&timestamp=" + r.p("timestamp") + "&sign=" + r.p("sign");
        for (JsonElement e : cfg.getAsJsonObject("mall").getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            b.append("<tr><td>").append(Pages.esc(item.get("name").getAsString())).append("</td><td>")
                    .append(item.get("price").getAsInt()).append("积分</td><td><a href=\"").append(r.base)
                    .append("/point/mall/redeem?").append(query).append("&item=").append(item.get("id").getAsInt())
                    .append("\">兑换</a></td></tr>\n");
        }
        b.append("</table>");
        return Reply.html(Pages.page(title, b.toString()));
    }

    /** Spends points on a mall item (an outgo entry), with the same signed parameters as the mall page. */
    Reply mallRedeem(Req r) {
        Account a = accounts.get(r.p("uid"));
        JsonObject item = null;
        for (JsonElement e : cfg.getAsJsonObject("mall").getAsJsonArray("items")) {
            // The item number defaults to -1, which matches no item; if several items share an id,
            // the last one wins.
            if (e.getAsJsonObject().get("id").getAsInt() == r.i("item", -1)) {
                item = e.getAsJsonObject();
            }
        }
        String msg;
        if (!mallSigned(r) || a == null || item == null) {
            msg = "兑换失败：请求无效。";
        } else if (a.bonus < item.get("price").getAsInt()) {
            msg = "积分不足，当前积分 " + a.bonus + "。";
        } else {
            addEntry(a, 2, "mall", 0, item.get("price").getAsInt(), "兑换" + item.get("name").getAsString());
            msg = "兑换成功：" + Pages.esc(item.get("name").getAsString()) + "，剩余积分 " + a.bonus + "。";
        }
        return Reply.html(Pages.page("积分商城", "<p>" + msg + "</p>"));
    }

    /** Points page of the account in ?code= (IntegralActivity loads it). */
    Reply pointDetailPage(Req r) {
        Account a = accountOf(codeParams(r));
        if (a == null) {
            return Reply.html(Pages.page("我的积分", "<p>登录后可查看积分明细。</p>"));
        }
        long today = startOf(today());
        StringBuilder b = new StringBuilder();
        b.append("<p>当前积分：<b>").append(a.bonus).append("</b>，昨日收入：").append(income(a, today - DAY, today))
                .append("</p>\n<table>\n");
        for (int i = a.ledger.size() - 1, n = 0; i >= 0 && n < 20; i--, n++) {
            Entry e = a.ledger.get(i);
            b.append("<tr><td>").append(date(e.dt)).append("</td><td>").append(Pages.esc(e.mem)).append("</td><td>")
                    .append(e.type == 1 ? "+" : "-").append(e.bonus).append("</td></tr>\n");
        }
        b.append("</table>");
        return Reply.html(Pages.page("我的积分", b.toString()));
    }

    // =====================================================================================
    // invites
    // =====================================================================================

    /** An invite code names its inviter: the account id itself, its Base64, or its base-36 form. */
    Account inviter(String code) {
        String c = code.trim();
        for (Account a : accounts.values()) {
            String b64 = b64(a.accid);
            // Accid 10000001 is also matched by "5yc1t", its base-36 form, in any case. Every
            // accid must parse as a long.
            if (c.equals(a.accid) || c.equals(b64) || c.equals(b64.replace("=", ""))
                    || c.equalsIgnoreCase(Long.toString(Long.parseLong(a.accid), 36))) {
                return a;
            }
        }
        return null;
    }

    long inviteLimit() {
        return System.currentTimeMillis() - cfg.getAsJsonObject("invite").get("days").getAsLong() * DAY;
    }

    Reply inviteInfo(Req r) {
        Account a = account(r, "accid");
        JsonObject t = task("invite");
        return json(obj("status", a != null && a.invitedBy == null,
                "sender_bonus", String.valueOf(t.get("bonus").getAsInt()),
                "geter_bonus", String.valueOf(cfg.getAsJsonObject("invite").get("geter_bonus").getAsInt()),
                "html_base64ed", b64(Pages.page(t.get("name").getAsString(), t.get("html").getAsString())),
                "limit_time", inviteLimit()));
    }

    /** code 0 unknown code, 1 own code, 2 already invited, 3 account older than the invite window. */
    Reply inviteSubmit(Req r) {
        Account a = account(r, "accid");
        Account from = inviter(r.p("code"));
        // -1 means the code is accepted; any other value is returned as the refusal code.
        int code = a == null || from == null ? 0 : from == a ? 1 : a.invitedBy != null ? 2
                : a.regTime < inviteLimit() ? 3 : -1;
        if (code >= 0) {
            return json(obj("status", false, "code", code));
        }
        a.invitedBy = from.accid;
        int bonus = cfg.getAsJsonObject("invite").get("geter_bonus").getAsInt();
        // The invitee gets geter_bonus. The inviter gets the invite task's bonus, within that
        // task's limit.
        addEntry(a, 1, "invited", 0, bonus, "填写邀请码").mem02 = from.accid;
        taskAward(from, "invite");
        return json(obj("status", true, "bonus", String.valueOf(bonus)));
    }

    Reply invitePage(Req r) {
        Account from = inviter(r.p("code"));
        String name = from == null || from.main() == null ? "您的好友" : from.main().nickname;
        int bonus = cfg.getAsJsonObject("invite").get("geter_bonus").getAsInt();
        return Reply.html(Pages.page("邀请你加入河南头条", "<p>" + Pages.esc(name) + " 邀请你使用河南头条。</p>"
                + "<p>注册后在“我的-邀请码”中填写邀请码 <b>" + Pages.esc(r.p("code")) + "</b>，即可获得 " + bonus + " 积分。</p>"));
    }

    // =====================================================================================
    // user centre: accounts, SMS, binding, channels
    // =====================================================================================

    /** Phone login; password is the lowercase MD5 hex. stat 1 no account, 2 wrong password. */
    Reply login(Req r) {
        Account a = byLogin(USER_PHONE, r.p("loginname"));
        if (a == null) {
            return stat(1, "账户不存在");
        }
        // An account with an empty password, such as one created by third-party login or SMS
        // binding, cannot log in here.
        if (a.password.isEmpty() || !a.password.equalsIgnoreCase(r.p("password"))) {
            return stat(2, "密码错误");
        }
        a.logincnt++;
        return json(accountReply(a, "登录成功"));
    }

    Reply accountsByUid(Req r) {
        Account a = account(r, "accid");
        return a == null ? stat(1, "账户不存在") : json(accountReply(a, "ok"));
    }

    /** stat 0 not registered, 1 registered. */
    Reply checkUser(Req r) {
        return byLogin(USER_PHONE, r.p("accountname")) == null ? stat(0, "未注册") : stat(1, "已注册");
    }

    /** Sends a 6-digit code; the gateway's message is printed to the console. error_code 1: bad number. */
    Reply sendSms(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return json(obj("status", false, "error_code", 1));
        }
        Sms s = new Sms();
        // Always six digits, padded with leading zeros.
        s.code = String.format("%06d", random.nextInt(1000000));
        s.type = r.p("type");
        s.time = System.currentTimeMillis();
        sms.put(mobile, s);
        lastSms.put(mobile, s.code);
        System.out.println("[SMS to " + mobile + "] 您的河南头条验证码是 " + s.code + "，"
                + cfg.get("smsValidMinutes").getAsInt() + "分钟内有效。");
        return json(obj("status", true));
    }

    /** 0 valid, 1 wrong code, 2 no code or expired. */
    int codeState(String mobile, String code) {
        Sms s = sms.get(mobile);
        // smsValidMinutes is converted to milliseconds. A code older than that reads as missing
        // (2).
        if (s == null || System.currentTimeMillis() - s.time > cfg.get("smsValidMinutes").getAsLong() * 60000L) {
            return 2;
        }
        return s.code.equals(code.trim()) ? 0 : 1;
    }

    Reply checkSms(Req r) {
        int state = codeState(r.p("mobile"), r.p("code"));
        return state == 0 ? json(obj("status", true)) : json(obj("status", false, "error_code", state));
    }

    /** Checks and uses up a code. */
    boolean takeCode(String mobile, String code) {
        if (codeState(mobile, code) != 0) {
            return false;
        }
        // Removing the code makes each one good for only one register, reset or bind.
        sms.remove(mobile);
        return true;
    }

    /** stat 1 already registered, 2 bad SMS code. */
    Reply register(Req r) {
        String phone = r.p("accountname");
        if (byLogin(USER_PHONE, phone) != null) {
            return stat(1, "手机号码已注册");
        }
        if (!takeCode(phone, r.p("code"))) {
            return stat(2, "验证码错误");
        }
        String nick = r.p("nickname").isEmpty() ? maskPhone(phone) : r.p("nickname");
        Account a = newAccount(newLogin(USER_PHONE, phone, nick, r.i("sex", 0), System.currentTimeMillis()),
                r.p("password"), r.base);
        return json(obj("stat", 0, "msg", "注册成功", "accid", a.accid));
    }

    /** stat 1 no account, 2 bad SMS code. */
    Reply resetPassword(Req r) {
        Account a = byLogin(USER_PHONE, r.p("accountname"));
        if (a == null) {
            return stat(1, "账户不存在");
        }
        if (!takeCode(r.p("accountname"), r.p("code"))) {
            return stat(2, "验证码错误");
        }
        a.password = r.p("newpwd").toLowerCase();
        return stat(0, "密码重置成功");
    }

    /** Change password: stat 1 no account, 2 wrong old password. */
    Reply updatePassword(Req r) {
        Account a = byLogin(USER_PHONE, r.p("accountname"));
        if (a == null) {
            return stat(1, "账户不存在");
        }
        if (!a.password.equalsIgnoreCase(r.p("oldpwd"))) {
            return stat(2, "原密码错误");
        }
        a.password = r.p("newpwd").toLowerCase();
        return stat(0, "修改成功");
    }

    /**
     * With an account id: binds the phone to it. Without one: logs in with the SMS code, creating the
     * account when the phone is new. stat 1 phone taken by another account, 2 bad SMS code.
     */
    Reply bindMobile(Req r) {
        String phone = r.p("loginname");
        int usertype = r.i("usertype", USER_PHONE);
        // The code is used up before the ownership check, so a stat 1 reply still spends it.
        if (!takeCode(phone, r.p("code"))) {
            return stat(2, "验证码错误");
        }
        Account owner = byLogin(usertype, phone);
        Account a = account(r, "accid");
        if (a != null) {
            if (owner != null && owner != a) {
                return stat(1, "该号码已经被注册");
            }
            Login main = a.main();
            Login l = newLogin(usertype, phone, main == null ? maskPhone(phone) : main.nickname,
                    main == null ? 0 : main.sex, System.currentTimeMillis());
            l.figureurl = main == null ? "" : main.figureurl;
            a.logins.put(usertype, l);
            taskAward(a, "bind");
        } else if (owner != null) {
            a = owner;
        } else {
            a = newAccount(newLogin(usertype, phone, maskPhone(phone), 0, System.currentTimeMillis()), "", r.base);
        }
        if (!r.p("password").isEmpty()) {
            a.password = r.p("password").toLowerCase();
        }
        return json(accountReply(a, "绑定成功"));
    }

    Reply modify(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        for (Login l : a.logins.values()) {
            if (!r.p("nickname").isEmpty()) {
                l.nickname = r.p("nickname");
            }
            l.sex = r.i("sex", l.sex);
        }
        return stat(0, "修改成功");
    }

    /** Third-party login; a new login creates the account (isregister 1). */
    Reply otherLogin(Req r) {
        int usertype = r.i("usertype", 0);
        String name = r.p("loginname");
        // Only usertypes above 1 are accepted, so phone logins cannot come through this path.
        if (name.isEmpty() || usertype <= USER_PHONE) {
            return json(obj("stat", 1, "msg", "登录信息无效", "isregister", 0));
        }
        Account a = byLogin(usertype, name);
        int isregister = 0;
        if (a == null) {
            Login l = newLogin(usertype, name, r.p("nickname"), r.i("sex", 0), System.currentTimeMillis());
            l.figureurl = r.p("figureurl");
            a = newAccount(l, "", r.base);
            isregister = 1;
        }
        a.logincnt++;
        JsonObject reply = accountReply(a, "登录成功");
        reply.addProperty("isregister", isregister);
        return json(reply);
    }

    /** Binds a third-party login to an account. stat 1 no account, 2 login bound elsewhere. */
    Reply bind(Req r) {
        Account a = account(r, "accid");
        int usertype = r.i("usertype", 0);
        String name = r.p("loginname");
        if (a == null || name.isEmpty()) {
            return stat(1, "账户不存在");
        }
        Account owner = byLogin(usertype, name);
        if (owner != null && owner != a) {
            return stat(2, "该账号已绑定其他用户");
        }
        Login l = newLogin(usertype, name, r.p("nickname"), r.i("sex", 0), System.currentTimeMillis());
        l.figureurl = r.p("figureurl");
        a.logins.put(usertype, l);
        taskAward(a, "bind");
        return json(accountReply(a, "绑定成功"));
    }

    /** stat 1 no account, 2 not bound, 3 the only login left. */
    Reply unbind(Req r) {
        Account a = account(r, "accid");
        if (a == null) {
            return stat(1, "账户不存在");
        }
        int usertype = r.i("usertype", 0);
        Login l = a.logins.get(usertype);
        if (l == null || !l.loginname.equals(r.p("loginname"))) {
            return stat(2, "未绑定该账号");
        }
        // Keeps at least one login on every account.
        if (a.logins.size() == 1) {
            return stat(3, "不能解绑唯一的登录方式");
        }
        a.logins.remove(usertype);
        return stat(0, "解绑成功");
    }

    /** stat 0 the login is free, 1 it belongs to an account. */
    Reply getUid(Req r) {
        return byLogin(r.i("usertype", 0), r.p("loginname")) == null ? stat(0, "未绑定") : stat(1, "已绑定");
    }

    /** The channel list last uploaded for the account ([] when none). */
    Reply channelsGet(Req r) {
        Account a = account(r, "accid");
        return json(a == null || a.channels == null ? new JsonArray() : a.channels);
    }

    /** Stores the uploaded channel list (info) for the account (ttaccid), or for the device (ime). */
    Reply channelsUpload(Req r) {
        JsonArray info;
        try {
            info = JsonParser.parseString(r.p("info")).getAsJsonArray();
        } catch (RuntimeException e) {
            return stat(1, "bad info");
        }
        Account a = account(r, "ttaccid");
        if (a != null) {
            a.channels = info;
        } else {
            // Without a known ttaccid, the list is stored by ime, where an empty ime is its own
            // key.
            deviceChannels.put(r.p("ime"), info);
        }
        return json(obj("stat", 0, "count", info.size()));
    }
}
