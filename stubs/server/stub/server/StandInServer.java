package stub.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's servers (news, user centre, points mall, statistics): one small HTTP server on
 * loopback behind the addresses of com.oa.eastfirst.config.AppUrls / UcenterUrls / PointUrls. Every reply is
 * computed by {@link Store} from its state, which starts from stubs/server/standin-data.json.
 *
 * <pre>
 * StandInServer server = StandInServer.start(0);   // 0 = a free port
 * System.setProperty("henan.server", server.baseUrl());
 * ...
 * server.stop();
 * </pre>
 */
public final class StandInServer {

    /** One endpoint: turns a request into a reply. */
    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private HttpServer http;
    private final int port;
    private final ExecutorService pool;
    private final File dataFile;
    private File stateFile;
    private volatile Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, String> pagesOnce = new java.util.concurrent.ConcurrentHashMap<String, String>();

    private StandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        store = new Store(dataFile);
        mapRoutes();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        this.port = open(port);
    }

    private int open(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    /**
     * The device's network: while it is off the port is closed, so the app's requests fail to connect as
     * with no network; back on, the server listens on the same port with the same state.
     */
    public synchronized void setReachable(boolean reachable) throws IOException {
        if (reachable && http == null) {
            open(port);
        } else if (!reachable && http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Starts a server on the given port (0 picks a free one), with the shipped data file. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Store.defaultDataFile());
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        return new StandInServer(port, dataFile);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() throws IOException {
        setReachable(false);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = args.length > 1 ? new File(args[1]) : Store.defaultDataFile();
        StandInServer server = new StandInServer(port, data);
        System.out.println("Stand-in server at " + server.baseUrl()
                + "  (start the app with -Dhenan.server=" + server.baseUrl() + ")");
    }

    /**
     * Test set-up: forgets everything since the start and begins again from the data file, or from the state
     * last saved when the server keeps one (keepState).
     */
    public void reset() throws IOException {
        store = stateFile != null && stateFile.isFile() ? Store.load(dataFile, stateFile) : new Store(dataFile);
    }

    /** Test set-up: begins again from another data file, as a server started with it would. */
    public void resetFrom(File data) throws IOException {
        store = new Store(data);
    }

    /** Keeps the state in a file from one run to the next: begins again from it now, and save() writes it. */
    public void keepState(File file) throws IOException {
        stateFile = file;
        reset();
    }

    /** Writes the state to the file given to keepState. */
    public void save() throws IOException {
        Store current = store;
        synchronized (current) {
            java.nio.file.Files.write(stateFile.toPath(),
                    new com.google.gson.Gson().toJson(current).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Test set-up: a phone account made as the register endpoint makes one, without an SMS code. */
    public String createPhoneAccount(String phone, String password) {
        synchronized (store) {
            return store.newAccount(store.newLogin(1, phone, Store.maskPhone(phone), 0, System.currentTimeMillis()),
                    Store.md5(password), baseUrl()).accid;
        }
    }

    /** Test set-up: sets one configuration switch, e.g. ("active", "show_s_window", true). */
    public void setSwitch(String section, String key, boolean value) {
        synchronized (store) {
            store.cfg.getAsJsonObject(section).addProperty(key, value);
        }
    }

    /**
     * Test set-up: issues a new key item. The key the app bound to the old item is refused from now on
     * with stat 101, so the app has to fetch the new item (its RetryRunnable) and send again.
     */
    public void rotateKey() {
        synchronized (store) {
            store.rotateKey();
        }
    }

    // ---- read-only views of the state, for tests ----

    /** The last SMS code sent to a phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** Statistics records received of one kind: install, online, click, share, order, subscribe. */
    public int statCount(String kind) {
        synchronized (store) {
            List<String[]> list = store.stats.get(kind);
            return list == null ? 0 : list.size();
        }
    }

    /** The decoded fields of the statistics records of one kind, oldest first. */
    public List<String[]> statRecords(String kind) {
        synchronized (store) {
            List<String[]> list = store.stats.get(kind);
            return list == null ? Collections.<String[]>emptyList() : new java.util.ArrayList<String[]>(list);
        }
    }

    /** The account id of a login (usertype 1 = phone), or null. */
    public String accidOf(int usertype, String loginname) {
        synchronized (store) {
            Store.Account a = store.byLogin(usertype, loginname);
            return a == null ? null : a.accid;
        }
    }

    /** Points balance of an account, or -1 when there is none. */
    public int pointsOf(String accid) {
        synchronized (store) {
            Store.Account a = store.accounts.get(accid);
            return a == null ? -1 : a.bonus;
        }
    }

    /** Whether an account has signed in today. */
    public boolean signedToday(String accid) {
        synchronized (store) {
            Store.Account a = store.accounts.get(accid);
            return a != null && a.signDays.containsKey(Store.today().toString());
        }
    }

    /** Whether the app has reported an account's first login (AccountUploader). */
    public boolean firstLoginSeen(String accid) {
        synchronized (store) {
            Store.Account a = store.accounts.get(accid);
            return a != null && a.firstLoginSeen;
        }
    }

    /** Number of favourites stored for an account. */
    public int favoriteCount(String accid) {
        synchronized (store) {
            Store.Account a = store.accounts.get(accid);
            return a == null ? 0 : a.favs.size();
        }
    }

    /** Times a word was searched (including the seed count of hot words). */
    public int searchCount(String word) {
        synchronized (store) {
            Integer n = store.searchCounts.get(word);
            return n == null ? 0 : n;
        }
    }

    /** The channel list last uploaded for a device (ime; "" when the app sent none), as JSON, or null. */
    public String deviceChannels(String ime) {
        synchronized (store) {
            com.google.gson.JsonArray a = store.deviceChannels.get(ime);
            return a == null ? null : a.toString();
        }
    }

    /** The next request to path gets this HTML page (a proxy's error page, say) instead of its reply. */
    public void pageOnce(String path, String html) {
        pagesOnce.put(path, html);
    }

    // ---- routing ----

    private void mapRoutes() {
        // start-up, configuration, channels
        routes.put("/app/columns", r -> store.columns(r));
        routes.put("/app/key", r -> store.cloudKey(r));
        routes.put("/app/config/usetime", r -> store.useTime(r));
        routes.put("/app/config/global", r -> store.globalConfig(r));
        routes.put("/app/config/update", r -> store.updateInfo(r));
        routes.put("/app/config/listad", r -> store.listAd(r));
        routes.put("/app/config/active", r -> store.activeConfig(r));
        routes.put("/app/ad/start", r -> store.screenAd(r));
        routes.put("/static/icon.png", r -> Reply.png(Pages.png(96, 96, "icon")));
        routes.put("/static/article.css", r -> Reply.text(200, "p.src{color:#999}p.logo img{width:48px}"));
        // statistics
        routes.put("/stat/install", r -> store.encodedStat("install", r));
        routes.put("/stat/online", r -> store.encodedStat("online", r));
        routes.put("/stat/click", r -> store.encodedStat("click", r));
        routes.put("/stat/share", r -> store.encodedStat("share", r));
        routes.put("/stat/order", r -> store.titleStat("order", r));
        routes.put("/stat/subscribe", r -> store.titleStat("subscribe", r));
        routes.put("/stat/read", r -> store.readReport(r));
        routes.put("/stat/firstlogin", r -> store.firstLogin(r));
        routes.put("/stat/firstfeedback", r -> store.firstFeedback(r));
        routes.put("/app/feedback", r -> store.feedback(r));
        // news
        routes.put("/news/list/refresh", r -> store.newsList(r, true));
        routes.put("/news/list/next", r -> store.newsList(r, false));
        routes.put("/news/search", r -> store.search(r));
        routes.put("/news/similar", r -> store.similarWords(r));
        routes.put("/news/hotwords", r -> store.hotWords(r));
        routes.put("/news/rss", r -> store.rss(r));
        routes.put("/news/rank/realtime", r -> store.newsRank(r, 1));
        routes.put("/news/rank/7days", r -> store.newsRank(r, 7));
        routes.put("/news/rank/30days", r -> store.newsRank(r, 30));
        // user ranks, favourites, sign-in, points, invites
        routes.put("/user/rank/top", r -> store.topList(r));
        routes.put("/user/rank/self", r -> store.selfRank(r));
        routes.put("/fav/list", r -> store.favList(r));
        routes.put("/fav/add", r -> store.favAdd(r));
        routes.put("/fav/delete", r -> store.favDelete(r));
        routes.put("/sign/do", r -> store.signIn(r));
        routes.put("/sign/info", r -> store.signInfo(r));
        routes.put("/bonus/detail", r -> store.bonusDetail(r));
        routes.put("/bonus/history", r -> store.bonusHistory(r));
        routes.put("/invite/info", r -> store.inviteInfo(r));
        routes.put("/invite/submit", r -> store.inviteSubmit(r));
        // user centre
        routes.put("/ucenter/login", r -> store.login(r));
        routes.put("/ucenter/accounts", r -> store.accountsByUid(r));
        routes.put("/ucenter/bonus", r -> store.bonusRead(r));
        routes.put("/ucenter/checkuser", r -> store.checkUser(r));
        routes.put("/ucenter/sms/send", r -> store.sendSms(r));
        routes.put("/ucenter/sms/check", r -> store.checkSms(r));
        routes.put("/ucenter/register", r -> store.register(r));
        routes.put("/ucenter/resetpwd", r -> store.resetPassword(r));
        routes.put("/ucenter/updatepwd", r -> store.updatePassword(r));
        routes.put("/ucenter/bindmobile", r -> store.bindMobile(r));
        routes.put("/ucenter/modify", r -> store.modify(r));
        routes.put("/ucenter/otherlogin", r -> store.otherLogin(r));
        routes.put("/ucenter/bind", r -> store.bind(r));
        routes.put("/ucenter/unbind", r -> store.unbind(r));
        routes.put("/ucenter/getuid", r -> store.getUid(r));
        routes.put("/ucenter/channels/get", r -> store.channelsGet(r));
        routes.put("/ucenter/channels/upload", r -> store.channelsUpload(r));
        routes.put("/ucenter/sign/month", r -> store.signMonth(r));
        routes.put("/ucenter/tasks", r -> store.taskList(r));
        routes.put("/ucenter/invite", r -> store.invitePage(r));
        routes.put("/ucenter/pointdetail", r -> store.pointDetailPage(r));
        // points mall
        routes.put("/point/timestamp", r -> store.timestamp(r));
        routes.put("/point/mall", r -> store.mallPage(r));
        routes.put("/point/mall/redeem", r -> store.mallRedeem(r));
        routes.put("/point/test.html", r -> Reply.html(Pages.page("测试页", "<p>积分商城测试页</p>")));
        routes.put("/point/share", r -> store.shareReward(r, "share"));
        routes.put("/point/firstshare", r -> store.shareReward(r, "first_share"));
        routes.put("/point/newuser", r -> store.newUser(r));
    }

    /** Exact paths first, then the prefixed families: article pages, images and static pages. */
    private Handler route(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        if (path.startsWith("/news/a/") && path.endsWith(".html")) {
            return r -> store.articlePage(r);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return r -> Pages.image(path.substring(5, path.length() - 4));
        }
        if (path.startsWith("/page/") && path.endsWith(".html")) {
            return r -> store.staticPage(r);
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            Handler h = route(req.path);
            Store current = store;
            String once = pagesOnce.remove(req.path);
            if (once != null) {
                reply = Reply.html(once);
            } else if (h == null) {
                reply = Reply.text(404, "not found: " + req.path);
            } else {
                synchronized (current) {
                    reply = current.refusedKey(req);
                    if (reply == null) {
                        reply = h.handle(req);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    // ---- request and reply ----

    /** One request: path, query and form parameters (form wins), and the base address the client used. */
    static final class Req {
        final String method;
        final String path;
        final String base;
        final Map<String, String> params = new LinkedHashMap<String, String>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type);
                } else if (type == null || !type.toLowerCase().contains("json")) {
                    parseForm(new String(body, StandardCharsets.UTF_8));
                }
            }
        }

        /** A parameter, or "" when absent. The literal text "null" (a null value sent as text) counts as absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null || "null".equals(v) ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            String text = new String(body, StandardCharsets.UTF_8);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                params.put(key, value);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply png(byte[] png) {
            return new Reply(200, "image/png", png);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
