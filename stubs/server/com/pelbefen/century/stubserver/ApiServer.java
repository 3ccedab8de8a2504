/*
 * A small working replacement for the app's API server, which cannot be had. It answers the paths the
 * app calls under /online/<path> (JDK HttpServer + Gson), in the reply envelope the app's handlers parse:
 * {"result":1,"message":"ok","data":...}; result 10014 = not logged in or login expired.
 * Everything is computed from an in-memory store, seeded from /seed.json on the class path, and from the
 * request: login sessions, SMS codes, likes, comments, notes, collects, orders, learn records...
 *
 * The login token is set by the login replies as the cookie "token" (the app's OkHttp client keeps it in
 * PersistentCookieStore and sends it back); a "token" header or "Authorization: Bearer <token>" also works.
 * Start in-process with ApiServer.start(port) (0 = a free port), stop with stop(); main() listens on 8360.
 * Tests may read a sent SMS code with lastVerifyCode(phone), finish a WeChat payment with
 * completePayment(outTradeNo) and look into or change the store with table(name).
 */
package com.pelbefen.century.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {
    public static final int DEFAULT_PORT = 8360;
    /** Where the update packages are served from (GET APK_PATH + update log id). */
    public static final String APK_PATH = "/online/sys/updateLog/apk/";
    public static final String TOKEN_COOKIE = "token";
    /** The seed's image host, and where this server answers for its images instead (any path under it). */
    static final String IMAGE_HOST = "http://img.example/", IMAGE_PATH = "/img/";
    private static final byte[] PLACEHOLDER_IMAGE = placeholderImage();
    static final int NOT_LOGGED_IN = 10014;
    static final int LIVE_COLUMN = 58, ACTIVITY_COLUMN = 75;       // the app's column ids of lives and offline activities
    static final long TOKEN_TTL_MS = 30L * 24 * 3600 * 1000;
    static final long CODE_TTL_MS = 5 * 60 * 1000;
    static final String VOD_APP_ID = "1250000000", VOD_KEY = "stubvodkey", LIVE_APP_ID = "stubliveapp", LIVE_SECRET = "stubsecret";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, long[]> sessions = new HashMap<>();      // token -> {userId, expiresAt}
    private final Map<String, String[]> codes = new HashMap<>();       // phone -> {code, expiresAt}
    private final Map<String, String> lastCodes = new HashMap<>();     // phone -> last code sent
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "api-server"); t.setDaemon(true); return t; });

    interface Handler { JsonElement handle(Req r); }

    static class Route {
        final String verb;
        final Pattern pattern;
        final boolean login;
        final Handler handler;
        Route(String verb, Pattern pattern, boolean login, Handler handler) { this.verb = verb; this.pattern = pattern; this.login = login; this.handler = handler; }
    }

    /** A reply with a result other than 1. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request: verb, path below /online/, query, JSON body, path variables and the logged-in user. */
    static class Req {
        String verb, path, host;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        List<String> vars = new ArrayList<>();
        JsonObject user;
        String token;
        String message = "ok";
        JsonObject top = new JsonObject();          // extra keys next to result/message/data
        List<String> cookies = new ArrayList<>();

        String p(String k) {
            if (query.containsKey(k)) return query.get(k);
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        int pi(String k) { return toInt(p(k)); }
        double pd(String k) { String v = p(k); try { return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; } }
        int var(int i) { return toInt(vars.get(i)); }
        int uid() { return user == null ? 0 : i(user, "id"); }
        JsonObject eq() { JsonElement e = body.get("eqParamMap"); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
    }

    // ------------------------------------------------------------------------------------------ life cycle

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    private ApiServer(int port) throws IOException {
        loadSeed();
        routes();
        // The server is bound to the loopback address only, so clients on other machines cannot
        // reach it, unlike a deployed API server.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone (common/getVerifyCode, sys/user/getAuthCode, /sys/user/getVerifyCode), or null. */
    public synchronized String lastVerifyCode(String phone) { return lastCodes.get(phone); }

    /** The rows of one table of the store (users, resources, orders, comments...); changes show in later replies. */
    public synchronized List<JsonObject> table(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    /** What WeChat's pay notice would do: marks the order paid and grants what it bought. False when unknown or paid. */
    public synchronized boolean completePayment(String outTradeNo) {
        JsonObject o = first(table("orders"), x -> outTradeNo.equals(s(x, "outTradeNo")));
        if (o == null || i(o, "payStatus") == 2) return false;
        pay(o);
        return true;
    }

    /** Ends a login session, as the expiry of its token would. */
    public synchronized void expireToken(String token) { sessions.remove(token); }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API server listening on http://localhost:" + s.port() + "/online/");
    }

    private void loadSeed() throws IOException {
        String text;
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get("stubs/data/seed.json"));
        }
        text = text.replace("{today}", LocalDate.now().toString());
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
            db.put(e.getKey(), rows);
        }
    }

    // ------------------------------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        int status = 200;
        JsonObject env = new JsonObject();
        try {
            r.verb = ex.getRequestMethod();
            r.host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/s/") && r.verb.equals("GET")) { redirect(ex, path.substring(3)); return; }
            if (path.startsWith(APK_PATH) && (r.verb.equals("GET") || r.verb.equals("HEAD"))) { apk(ex, toInt(path.substring(APK_PATH.length()))); return; }
            if (path.endsWith(".mp4") && r.verb.equals("GET")) { video(ex, path); return; }
            if (path.startsWith(IMAGE_PATH) && r.verb.equals("GET")) { send(ex, PLACEHOLDER_IMAGE, "image/png"); return; }
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) for (String kv : rawQuery.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                r.query.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
            }
            String bodyText = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!bodyText.isEmpty()) {
                JsonElement b = JsonParser.parseString(bodyText);
                if (b.isJsonObject()) r.body = b.getAsJsonObject();
            }
            if (!path.startsWith("/online/")) throw new Fail(404, "no such path: " + path);
            r.path = path.substring("/online/".length()).replaceAll("/$", "");
            String token = token(ex);
            JsonElement data;
            synchronized (this) {
                long[] sess = token == null ? null : sessions.get(token);
                if (sess != null && sess[1] < System.currentTimeMillis()) { sessions.remove(token); sess = null; }
                r.user = sess == null ? null : row("users", (int) sess[0]);
                r.token = r.user == null ? null : token;
                data = dispatch(r);
            }
            env.addProperty("result", 1);
            env.addProperty("message", r.message);
            env.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Fail f) {
            if (f.code == 404 || f.code == 405) status = f.code;
            env.addProperty("result", f.code);
            env.addProperty("message", f.getMessage());
            env.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            env.addProperty("result", 0);
            env.addProperty("message", "bad request: " + e);
            env.add("data", JsonNull.INSTANCE);
        }
        for (Map.Entry<String, JsonElement> e : r.top.entrySet()) env.add(e.getKey(), e.getValue());
        for (String c : r.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        // The seed's images are named on the image host; they are handed out on this server, which answers them.
        byte[] out = env.toString().replace(IMAGE_HOST, origin(r) + IMAGE_PATH)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private void redirect(HttpExchange ex, String key) throws IOException {
        JsonObject link;
        synchronized (this) { link = first(table("shortLinks"), x -> key.equals(s(x, "key"))); }
        ex.getResponseHeaders().set("Location", link == null ? "/" : s(link, "url"));
        ex.sendResponseHeaders(link == null ? 404 : 302, -1);
        ex.close();
    }

    /** The package of one update log: a zip whose version.txt names the version it installs. */
    private void apk(HttpExchange ex, int id) throws IOException {
        JsonObject log;
        synchronized (this) { log = row("updateLogs", id); }
        if (log == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write(("versionCode=" + i(log, "versionCode") + "\nversionName=" + s(log, "versionName") + "\n").getBytes(StandardCharsets.UTF_8));
        }
        send(ex, bytes.toByteArray(), "application/vnd.android.package-archive");
    }

    /** Any image: a plain placeholder of one solid colour. */
    private static byte[] placeholderImage() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 300; x++) image.setRGB(x, y, 0x8FA8C8);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(image, "png", png); } catch (IOException e) { throw new IllegalStateException(e); }
        return png.toByteArray();
    }

    /** This server as the app called it (its Host), for URLs handed out in replies. */
    private String origin(Req r) { return "http://" + (r.host == null ? "localhost:" + port() : r.host); }

    /** A material video, for a tweet whose videoUrl has this path: a small file, an mp4's header box naming its videoId. */
    private void video(HttpExchange ex, String path) throws IOException {
        JsonObject t;
        synchronized (this) { t = first(table("tweets"), x -> !blank(s(x, "videoUrl")) && path.equals(java.net.URI.create(s(x, "videoUrl")).getPath())); }
        if (t == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        byte[] id = s(t, "videoId").getBytes(StandardCharsets.UTF_8);
        // For a videoId "abcd" this is 20 bytes: the size 20, "ftyp", the brand "mp42", minor
        // version 0, then "abcd" where the compatible brands go; no movie data follows, unlike a
        // real mp4 file.
        java.nio.ByteBuffer box = java.nio.ByteBuffer.allocate(16 + id.length).putInt(16 + id.length).put("ftypmp42".getBytes(StandardCharsets.US_ASCII)).putInt(0).put(id);
        send(ex, box.array(), "video/mp4");
    }

    /** The bytes asked for (all, or the Range the client names). */
    private static void send(HttpExchange ex, byte[] all, String type) throws IOException {
        int from = 0, to = all.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Math.min(Integer.parseInt(m.group(1)), all.length);
            if (!m.group(2).isEmpty()) to = Math.min(Integer.parseInt(m.group(2)), all.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(all.length));
        ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, head ? -1 : Math.max(0, to - from + 1));
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(all, from, Math.max(0, to - from + 1)); }
    }

    private static String token(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(TOKEN_COOKIE) && !kv[1].isEmpty()) return kv[1];
        }
        String t = ex.getRequestHeaders().getFirst("token");
        if (t != null && !t.isEmpty()) return t;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    private JsonElement dispatch(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.verb.equals(r.verb)) continue;
            for (int g = 1; g <= m.groupCount(); g++) r.vars.add(m.group(g));
            if (route.login && r.user == null) throw new Fail(NOT_LOGGED_IN, "未登录或登录已过期");
            return route.handler.handle(r);
        }
        throw pathKnown ? new Fail(405, r.verb + " not allowed on " + r.path) : new Fail(404, "no such path: " + r.path);
    }

    private void on(String verb, String template, boolean login, Handler h) {
        String regex = Pattern.quote(template).replaceAll("\\{[a-zA-Z]+}", "\\\\E([^/]+)\\\\Q");
        routes.add(new Route(verb, Pattern.compile(regex), login, h));
    }

    // ------------------------------------------------------------------------------------------ routes

    private void routes() {
        final boolean LOGIN = true, OPEN = false;
        // ---- account
        on("GET", "common/getVerifyCode", OPEN, this::sendCode);
        on("GET", "sys/user/getVerifyCode", OPEN, this::sendCode);
        on("GET", "sys/user/getAuthCode", OPEN, this::sendCode);
        on("POST", "login/byTerminalNo", OPEN, this::loginByTerminal);
        on("POST", "login/byPhone/v2", OPEN, this::loginByPhone);
        on("POST", "login/byWx/v2", OPEN, this::loginByWx);
        on("POST", "sys/user/bindPhone", LOGIN, this::bindPhone);
        on("POST", "sys/user/updateWx", LOGIN, this::updateWx);
        on("POST", "sys/user/auth", LOGIN, this::authenticate);
        on("POST", "sys/user/cancel", LOGIN, this::cancelAccount);
        on("GET", "sys/user/get", LOGIN, r -> userOut(r.user, r.token));
        on("GET", "sys/user/verifyPhone", OPEN, r -> new JsonPrimitive(first(table("users"), u -> r.p("phone") != null && r.p("phone").equals(s(u, "phone"))) != null));
        on("GET", "sys/user/verifyIdCard", LOGIN, this::verifyIdCard);
        on("GET", "sys/user/get/countInfo", LOGIN, r -> obj("noteCount", count("notes", n -> i(n, "userId") == r.uid()),
                "cardCount", count("coupons", c -> i(c, "userId") == r.uid() && usable(c, -1, 0, Double.MAX_VALUE)),
                "buyCount", count("orders", o -> i(o, "userId") == r.uid() && i(o, "payStatus") == 2 && !"reward".equals(s(o, "kind")))));
        on("GET", "sys/user/productInfoCount", LOGIN, r -> obj("enabledAmount", count("coupons", c -> i(c, "userId") == r.uid() && usable(c, -1, 0, Double.MAX_VALUE))));
        on("GET", "sys/user/warnBubble", LOGIN, r -> obj("msgIsRead", messages(r).stream().anyMatch(m -> i(m, "isRead") == 0)
                || table("reminds").stream().anyMatch(m -> forUser(m, "receiver", r.uid()) && i(m, "readStatus") == 0) ? 1 : 0));
        on("GET", "sys/user/learnRecord", LOGIN, this::learnRecord);
        on("GET", "sys/user/getLearnRecordList", LOGIN, r -> arr(learnRecords(r.user, r.p("columnFirIds"))));
        on("GET", "msg/remind/list", LOGIN, r -> arr(reminds(r)));
        on("PUT", "msg/remind/readStatus/update", LOGIN, r -> { reminds(r).forEach(m -> { m.addProperty("readStatus", 1); m.addProperty("readTime", now()); }); return null; });
        on("GET", "sys/question/list", OPEN, this::helpCenter);
        on("GET", "give/task/user/valid/status/get", LOGIN, r -> {
            JsonObject t = row("giveTasks", r.pi("giveTaskId"));
            return new JsonPrimitive(t != null && i(t, "enabled") == 1 && s(t, "endTime").compareTo(now()) > 0 && s(t, "beginTime").compareTo(now()) <= 0);
        });
        on("GET", "sys/updateLog/lately/get", OPEN, r -> {
            String platform = r.p("platform") == null ? "5" : r.p("platform");
            JsonObject log = table("updateLogs").stream().filter(l -> platform.equals(s(l, "platform")))
                    .max(Comparator.comparingInt(l -> i(l, "versionCode"))).orElse(null);
            if (log == null) throw new Fail(0, "暂无版本信息");
            log = log.deepCopy();
            if (s(log, "downloadUrl").startsWith("/")) log.addProperty("downloadUrl", origin(r) + s(log, "downloadUrl"));
            return log;
        });

        // ---- members, pay
        on("GET", "cont/rights/get/super", OPEN, r -> goods("super"));
        on("GET", "cont/rights/get/member/slh", OPEN, r -> goods("slh"));
        on("GET", "cont/user/rights/get/super", LOGIN, this::memberStatus);
        on("GET", "cont/user/rights/get/super/v2", LOGIN, this::memberStatus);
        on("GET", "activity/center/get", OPEN, r -> activityCenter(need("activityCenters", r.pi("id")), r.user));
        on("GET", "deal/product/get", OPEN, r -> need("dealProducts", r.pi("id")));
        on("GET", "marketing/get", OPEN, r -> marketing(need("marketing", r.pi("id")), r.user));
        on("GET", "card/receive/enabledCouponAmount/get", LOGIN, r -> new JsonPrimitive(count("coupons",
                c -> i(c, "userId") == r.uid() && usable(c, r.pi("couponType"), r.pi("couponTypeId"), r.pd("couponTypeMoney")))));
        on("POST", "card/receive/coupon/page", LOGIN, this::couponPage);
        on("POST", "card/receive/add/appFirstLogin", LOGIN, this::firstLoginGift);
        on("POST", "cont/order/add", LOGIN, this::rewardOrder);
        on("POST", "cont/order/add/v2", LOGIN, this::addOrder);
        on("POST", "pay/order/add", LOGIN, this::addPayOrder);
        on("POST", "cont/order/page", LOGIN, r -> page(r, table("orders").stream()
                .filter(o -> i(o, "userId") == r.uid() && !"reward".equals(s(o, "kind"))).map(o -> orderOut(o, r.user)).toList()));
        on("POST", "cont/order/giveBoard", OPEN, r -> page(r, table("orders").stream()
                .filter(o -> "reward".equals(s(o, "kind")) && i(o, "payStatus") == 2).map(o -> orderOut(o, r.user)).toList()));

        // ---- content
        on("POST", "home/page/get", OPEN, this::homePage);
        on("POST", "v3/home/equity/institute", OPEN, this::equityHome);
        on("POST", "cont/resource/page", OPEN, r -> resourcePage(r, table("resources")));
        // A resource's chapters (and their count) come only when asked for with the chapterQ flag; else it comes as itself.
        on("GET", "cont/resource/get", OPEN, r -> resource(need("resources", r.pi("id")), r.user, true, r.pi("chapterQ") == 1));
        on("POST", "cont/resource/get/v2", OPEN, r -> resource(need("resources", r.pi("id")), r.user, true, r.pi("chapterQ") == 1));
        on("GET", "cont/resource/getMp3Url", OPEN, r -> {
            String url = r.p("url");
            if (url == null || url.isEmpty()) throw new Fail(0, "音频地址为空");
            return obj("downloadUrl", url.replaceAll("\\.m3u8(\\?.*)?$", ".mp3"));
        });
        on("GET", "cont/resource/chapter/getLeftNum", OPEN, r -> {
            JsonObject[] found = chapter(r.pi("id"));
            if (found == null) throw new Fail(0, "章节不存在");
            return new JsonPrimitive(leftNum(r.user, found[0]));
        });
        on("POST", "cont/resource/view/log/vod/add", OPEN, this::viewLog);
        on("GET", "cont/recommen/get/resourceId", OPEN, r -> {
            JsonObject res = need("resources", r.pi("resourceId"));
            return obj("recommendContent", s(res, "recommendContent"), "resourceRecommendContent", s(res, "resourceRecommendContent"),
                    "contRecommenVO2List", arr(recommended(res).stream().map(x -> resource(x, r.user, false)).toList()));
        });
        on("POST", "cont/recommen/page", OPEN, r -> {
            JsonObject res = row("resources", toInt(str(r.eq().get("resourceId"))));
            List<JsonObject> list = res == null ? List.of() : recommended(res);
            return page(r, list.stream().map(x -> resource(x, r.user, false)).toList(), "resourceId");
        });
        on("POST", "cont/column/page", OPEN, r -> page(r, table("columns")));
        on("POST", "cont/banner/page", OPEN, r -> page(r, table("banners")));
        on("POST", "cont/theme/page", OPEN, r -> page(r, table("themes").stream().map(this::theme).toList()));
        on("GET", "cont/theme/get", OPEN, r -> theme(need("themes", r.pi("id"))));
        on("GET", "label/list", OPEN, r -> arr(table("labels").stream()
                .filter(l -> r.p("type") == null || r.p("type").isEmpty() || r.p("type").equals(str(l.get("type"))))
                .sorted(Comparator.comparingInt(l -> i(l, "sort"))).toList()));
        on("GET", "pupup/list", OPEN, r -> arr(table("pupups").stream().sorted(Comparator.comparingInt(l -> i(l, "sort"))).toList()));
        on("GET", "morning/news/getLatelyOne", OPEN, r -> table("morningNews").stream().filter(n -> s(n, "createTime").compareTo(now()) <= 0)
                .max(Comparator.comparing(n -> s(n, "createTime"))).orElseThrow(() -> new Fail(0, "暂无早报")));
        on("POST", "pub/sysDataDictionary/page", OPEN, r -> {
            JsonElement like = r.body.get("likeParamMap");
            String code = r.p("code") != null || like == null || !like.isJsonObject() ? r.p("code") : str(like.getAsJsonObject().get("code"));
            return page(r, table("dictionary").stream().filter(d -> code == null || code.isEmpty() || code.equals(s(d, "code"))).toList());
        });
        on("GET", "institute/accompany/num/resource", OPEN, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject res : table("resources"))
                if (r.p("accompanyNum") != null && r.p("accompanyNum").equals(str(res.get("accompanyNum"))))
                    for (JsonObject c : leaves(res)) out.add(chapterOut(c, res, r.user));
            return out;
        });
        on("POST", "institute/getHomeProgress", OPEN, r -> institute(r.user));
        on("POST", "institute/getDetailStatus", OPEN, r -> institute(r.user));

        // ---- video / audio play
        on("GET", "bl/tencent/vodSign", OPEN, this::vodSign);
        on("GET", "bl/tencent/mediaInfo", OPEN, this::mediaInfo);
        on("GET", "tweet/getVideoMp4Url", OPEN, r -> {
            JsonObject t = first(table("tweets"), x -> r.p("videoId") != null && r.p("videoId").equals(s(x, "videoId")));
            if (t == null) throw new Fail(0, "视频不存在");
            return obj("downloadUrl", s(t, "videoUrl"));
        });

        // ---- likes, collects, comments, notes, shares
        on("POST", "cont/like/add", LOGIN, this::like);
        on("DELETE", "cont/like/delete/{type}/{id}", LOGIN, this::unlike);
        on("POST", "cont/collect/add", LOGIN, r -> {
            int id = r.pi("resourceId"), type = r.pi("resourceType") == 0 ? 1 : r.pi("resourceType");
            if (first(table("collects"), c -> i(c, "userId") == r.uid() && i(c, "resourceId") == id && i(c, "resourceType") == type) != null)
                throw new Fail(0, "已收藏");
            insert("collects", obj("userId", r.uid(), "resourceId", id, "resourceType", type, "createTime", now()));
            bump(row("resources", id), "collectCount", 1);
            return null;
        });
        on("DELETE", "cont/collect/delete/{type}/{id}", LOGIN, r -> {
            int type = r.var(0), id = r.var(1);
            if (!table("collects").removeIf(c -> i(c, "userId") == r.uid() && i(c, "resourceId") == id && i(c, "resourceType") == type))
                throw new Fail(0, "未收藏");
            bump(row("resources", id), "collectCount", -1);
            return null;
        });
        on("POST", "cont/collect/page", LOGIN, r -> page(r, table("collects").stream().filter(c -> i(c, "userId") == r.uid())
                .map(c -> withResource(c.deepCopy(), row("resources", i(c, "resourceId")), r.user)).toList()));
        on("POST", "cont/comment/add", LOGIN, this::addComment);
        on("DELETE", "cont/comment/delete/{id}", LOGIN, r -> {
            JsonObject c = need("comments", r.var(0));
            if (i(c, "userId") != r.uid()) throw new Fail(0, "只能删除自己的评论");
            table("comments").remove(c);
            bump(commentTarget(c), "commentCount", -1);
            return null;
        });
        on("POST", "cont/comment/page", OPEN, this::commentPage);
        on("POST", "cont/note/add", LOGIN, r -> {
            if (blank(r.p("note"))) throw new Fail(0, "笔记内容不能为空");
            insert("notes", obj("userId", r.uid(), "note", r.p("note"), "title", r.p("title"), "type", r.pi("type"), "resourceId", r.pi("resourceId"),
                    "resourceType", r.pi("resourceType"), "isSelect", 0, "createTime", now(), "updateTime", now()));
            return null;
        });
        on("POST", "cont/note/page", OPEN, r -> {
            boolean featured = toInt(str(r.eq().get("isSelect"))) == 1;
            if (!featured && r.user == null) throw new Fail(NOT_LOGGED_IN, "未登录或登录已过期");
            int resId = toInt(str(r.eq().get("resourceId"))), resType = toInt(str(r.eq().get("resourceType")));
            return page(r, table("notes").stream().filter(n -> featured ? i(n, "isSelect") == 1 : i(n, "userId") == r.uid())
                    .filter(n -> (resId == 0 || i(n, "resourceId") == resId) && (resType == 0 || i(n, "resourceType") == resType))
                    .map(n -> withUser(n.deepCopy(), i(n, "userId"))).toList());
        });
        on("POST", "cont/forward/add/v2", LOGIN, r -> {
            JsonObject f = insert("forwards", obj("userId", r.uid(), "type", r.pi("type"), "url", r.p("url"), "contentId", r.pi("contentId"),
                    "resourceType", r.pi("resourceType"), "salesmanUserId", r.pi("salesmanUserId"), "receiveCode", randomCode(8), "createTime", now()));
            bump(row("resources", r.pi("contentId")), "forwardCount", 1);
            return obj("forwardId", i(f, "id"), "receiveCode", s(f, "receiveCode"));
        });
        on("POST", "common/url/short", OPEN, r -> {
            String url = r.p("url");
            if (blank(url)) throw new Fail(0, "链接为空");
            JsonObject link = first(table("shortLinks"), x -> url.equals(s(x, "url")));
            if (link == null) link = insert("shortLinks", obj("key", randomCode(6), "url", url));
            return new JsonPrimitive(origin(r) + "/s/" + s(link, "key"));
        });
        on("POST", "forward/register/ranking/page", OPEN, this::ranking);

        // ---- equity questions
        // eqParamMap.enableTime is a moment: the questions enabled by then.
        on("POST", "sys/question/page", OPEN, r -> page(r, table("equityQuestions").stream()
                .filter(q -> s(q, "enableTime").compareTo(str(r.eq().get("enableTime")).isEmpty() ? "9" : str(r.eq().get("enableTime"))) <= 0)
                .map(q -> question(q, r.user)).toList(), "enableTime"));
        on("GET", "sys/question/get", OPEN, r -> {
            JsonObject q = need("equityQuestions", r.pi("id"));
            bump(q, "readNumber", 1);
            return question(q, r.user);
        });
        on("POST", "sys/question/add", LOGIN, r -> {
            if (blank(r.p("title")) && blank(r.p("content"))) throw new Fail(0, "请填写问题");
            insert("equityQuestions", obj("title", r.p("title"), "content", r.p("content"), "type", r.pi("type"), "userId", r.uid(),
                    "userNickName", s(r.user, "nickName"), "isAnswer", 0, "isEnable", 1, "likeNum", 0, "commentCount", 0, "readNumber", 0,
                    "createTime", now(), "updateTime", now(), "enableTime", now()));
            r.message = "提交成功";
            return null;
        });

        // ---- homework
        on("GET", "univ/exam/paper/questionList", OPEN, r -> {
            JsonObject paper = row("papers", r.pi("paperId"));
            if (paper == null || i(paper, "enabled") != 1) throw new Fail(3, "本节暂无课后作业");
            return paper.getAsJsonArray("questionList").deepCopy();
        });
        on("POST", "univ/exam/examAnswer", LOGIN, this::submitHomework);
        on("GET", "univ/exam/paper/result", LOGIN, r -> {
            JsonObject res = table("examResults").stream().filter(x -> i(x, "userId") == r.uid() && i(x, "paperId") == r.pi("paperId"))
                    .reduce((a, b) -> b).orElseThrow(() -> new Fail(0, "尚未提交作业"));
            return arr(List.of(res));
        });

        // ---- sign in, punch, points
        on("GET", "sys/point/getOne", LOGIN, this::pointInfo);
        on("PUT", "sys/point/sign", LOGIN, r -> {
            if (signedToday(r.uid())) throw new Fail(0, "今天已经签到过了");
            insert("signIns", obj("userId", r.uid(), "day", LocalDate.now().toString(), "createTime", now()));
            bump(r.user, "points", i(first(table("pointConfig"), x -> true), "signPoints"));
            return null;
        });
        on("GET", "sys/point/today/sing", LOGIN, r -> new JsonPrimitive(signedToday(r.uid())));
        on("GET", "sys/point/forwards/add", LOGIN, r -> {
            insert("pointForwards", obj("userId", r.uid(), "pointId", r.pi("id"), "createTime", now()));
            bump(r.user, "points", i(first(table("pointConfig"), x -> true), "forwardPoints"));
            return null;
        });
        on("POST", "sys/checkin/add", LOGIN, r -> {
            String day = LocalDate.now().toString();
            if (first(table("checkins"), c -> i(c, "userId") == r.uid() && eqStr(c, "targetId", r.p("targetId"))
                    && i(c, "targetType") == r.pi("targetType") && day.equals(s(c, "day"))) != null) throw new Fail(0, "今天已经打过卡了");
            insert("checkins", obj("userId", r.uid(), "targetId", r.p("targetId"), "targetType", r.pi("targetType"), "day", day, "createTime", now()));
            return null;
        });

        // ---- messages
        on("POST", "sys/message/page", LOGIN, r -> page(r, messages(r)));
        on("POST", "sys/message/like/page", LOGIN, this::likeMessages);

        // ---- lives
        on("POST", "live/channel/page", OPEN, r -> page(r, table("lives").stream().map(l -> live(l, r.user)).toList()));
        on("GET", "live/channel/id/{id}", OPEN, r -> live(need("lives", r.var(0)), r.user));
        on("GET", "live/channel/liveVerifyInfo", OPEN, r -> {
            String channelId = r.p("channelId"), ts = String.valueOf(System.currentTimeMillis());
            if (blank(channelId)) throw new Fail(0, "频道号为空");
            // The appId and secret are the fixed LIVE_APP_ID and LIVE_SECRET rather than a live
            // service account's own values, and liveOutList recomputes the same MD5, so only signs
            // handed out by this server pass there.
            return obj("appId", LIVE_APP_ID, "channelId", channelId, "timestamp", ts, "sign", md5(LIVE_SECRET + channelId + ts));
        });
        on("POST", "live/channel/liveOutList", OPEN, r -> {
            String channelId = r.p("channelId");
            if (!md5(LIVE_SECRET + channelId + r.p("timestamp")).equals(r.p("sign"))) throw new Fail(0, "签名错误");
            return arr(table("liveKicks").stream().filter(k -> eqStr(k, "channelId", channelId)).toList());
        });
        on("POST", "live/enrollRecord", LOGIN, r -> {
            JsonObject live = first(table("lives"), l -> eqStr(l, "channelId", r.p("channelId")) || i(l, "id") == r.pi("channelId"));
            if (live == null) throw new Fail(0, "直播不存在");
            return enroll(r.uid(), live, 1, 0);
        });
        on("GET", "live/channel/byUserId", LOGIN, r -> arr(table("liveEnrolls").stream().filter(e -> i(e, "userId") == r.uid())
                .map(e -> first(table("lives"), l -> i(l, "channelId") == i(e, "channelId"))).filter(l -> l != null).distinct()
                .map(l -> live(l, r.user)).toList()));
        on("GET", "live/displayWindow/byChannelId", OPEN, r -> arr(table("displayWindows").stream().filter(d -> eqStr(d, "channelId", r.p("channelId"))).toList()));
        on("POST", "advisory/form/add", OPEN, r -> {
            if (blank(r.p("name")) || blank(r.p("phone"))) throw new Fail(0, "请填写姓名和手机号");
            JsonObject f = r.body.deepCopy();
            f.addProperty("createTime", now());
            f.addProperty("code", randomCode(8));
            f.addProperty("userType", r.user == null ? "0" : str(r.user.get("type")));
            f.addProperty("userNickName", r.user == null ? "" : s(r.user, "nickName"));
            f.remove("id");
            return insert("advisoryForms", f);
        });

        // ---- materials (tweets)
        on("POST", "tweet/page", OPEN, r -> {
            String key = r.p("searchKey") != null ? r.p("searchKey") : str(r.eq().get("searchKey"));
            return page(r, table("tweets").stream().filter(t -> blank(key) || (s(t, "title") + s(t, "description")).contains(key))
                    .map(this::tweet).toList(), "searchKey");
        });
        on("DELETE", "tweet/{id}", LOGIN, r -> {
            JsonObject t = need("tweets", r.var(0));
            if (i(t, "userId") != r.uid()) throw new Fail(0, "只能删除自己的素材");
            table("tweets").remove(t);
            return null;
        });
    }

    // ------------------------------------------------------------------------------------------ account

    private JsonElement sendCode(Req r) {
        String phone = r.p("phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
        lastCodes.put(phone, code);
        // No SMS is sent here: the code only goes to standard output and to lastCodes, and
        // checkCode accepts it for CODE_TTL_MS (five minutes). %06d keeps leading zeros, so a draw
        // of 4217 becomes "004217".
        System.out.println("[api-server] SMS code for " + phone + ": " + code);
        r.message = "验证码已发送";
        return null;
    }

    /** Checks and uses up the SMS code of the phone. */
    private void checkCode(String phone, String code) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号");
        String[] c = codes.get(phone);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail(0, "验证码已过期，请重新获取");
        if (!c[0].equals(code)) throw new Fail(0, "验证码错误");
        codes.remove(phone);
    }

    private JsonObject newUser(String phone, String wxOpenId) {
        JsonObject u = obj("phone", phone == null ? "" : phone, "nickName", phone == null ? "微信用户" : "用户" + phone.substring(7),
                "realName", "", "headImgUrl", "", "gender", 0, "birthday", "", "province", "", "city", "", "registeTime", now(),
                "registed", 1, "type", 0, "doubleRole", "0", "authStatus", 0, "points", 0, "money", 0, "outLevel", 0);
        if (wxOpenId != null) u.addProperty("wxOpenId", wxOpenId);
        u.add("userDetail", obj("email", "", "instituteStatus", 0, "institutePreviewProgress", 0, "appFirstLoginStatus", 0,
                "memberExpiryEndTime", "", "memberSlhStatus", 0, "memberSlhExpiryEndTime", "", "businessShareStatus", 0,
                "paidMoney", 0, "paidLogAmount", 0, "receiveNinebookStatus", 0));
        return insert("users", u);
    }

    private JsonObject login(Req r, JsonObject user) {
        String terminalNo = r.p("terminalNo");
        if (!blank(terminalNo)) user.addProperty("terminalNo", terminalNo);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new long[]{i(user, "id"), System.currentTimeMillis() + TOKEN_TTL_MS});
        r.cookies.add(TOKEN_COOKIE + "=" + token + "; Path=/");
        return userOut(user, token);
    }

    private void logout(Req r) {
        sessions.values().removeIf(s -> r.user != null && s[0] == r.uid());
        r.cookies.add(TOKEN_COOKIE + "=; Path=/; Max-Age=0");
    }

    /**
     * The device's visitor login: ends any session on this client and logs in the visitor account of
     * this terminal number (no phone, no WeChat), made on its first login.
     */
    private JsonElement loginByTerminal(Req r) {
        String terminalNo = r.p("terminalNo");
        if (blank(terminalNo)) throw new Fail(0, "设备号为空");
        if (r.user != null) logout(r);
        JsonObject visitor = first(table("users"), u -> terminalNo.equals(s(u, "terminalNo")) && blank(s(u, "phone")) && blank(s(u, "wxOpenId")));
        if (visitor == null) {
            visitor = newUser(null, null);
            visitor.addProperty("nickName", "游客");
            visitor.addProperty("registed", 0);
        }
        return login(r, visitor);
    }

    private JsonElement loginByPhone(Req r) {
        String phone = r.p("phone");
        checkCode(phone, r.p("code"));
        JsonObject user = first(table("users"), u -> phone.equals(s(u, "phone")));
        return login(r, user != null ? user : newUser(phone, null));
    }

    /** The stand-in cannot ask WeChat: the code given is taken as the WeChat account's identity (openid). */
    private JsonElement loginByWx(Req r) {
        String openId = r.p("code");
        if (blank(openId)) throw new Fail(0, "微信授权失败");
        JsonObject user = first(table("users"), u -> openId.equals(s(u, "wxOpenId")));
        return login(r, user != null ? user : newUser(null, openId));
    }

    /** Binds a phone to the logged-in (WeChat) account; a phone that already has an account takes this WeChat over. */
    private JsonElement bindPhone(Req r) {
        String phone = r.p("phone");
        checkCode(phone, r.p("code"));
        JsonObject owner = first(table("users"), u -> phone.equals(s(u, "phone")));
        if (owner == null || owner == r.user) {
            r.user.addProperty("phone", phone);
            return userOut(r.user, r.token);
        }
        if (!blank(s(owner, "wxOpenId")) && !blank(s(r.user, "wxOpenId"))) throw new Fail(0, "该手机号已绑定其他微信");
        if (!blank(s(r.user, "wxOpenId"))) owner.addProperty("wxOpenId", s(r.user, "wxOpenId"));
        if (blank(s(r.user, "phone"))) table("users").remove(r.user);
        logout(r);
        return login(r, owner);
    }

    private JsonElement updateWx(Req r) {
        // As in loginByWx, the code itself is used as the openid; nothing is exchanged with
        // WeChat, which would turn an authorisation code into an openid.
        String openId = r.p("code");
        if (blank(openId)) throw new Fail(0, "微信授权失败");
        JsonObject other = first(table("users"), u -> openId.equals(s(u, "wxOpenId")));
        if (other != null && other != r.user) throw new Fail(0, "该微信已绑定其他账号");
        r.user.addProperty("wxOpenId", openId);
        if (!blank(r.p("newPhone"))) r.user.addProperty("phone", r.p("newPhone"));
        return userOut(r.user, r.token);
    }

    private JsonElement authenticate(Req r) {
        String phone = r.p("phone");
        checkCode(phone, r.p("code"));
        if (blank(r.p("realName"))) throw new Fail(0, "请填写真实姓名");
        if (!blank(r.p("idCard")) && !validIdCard(r.p("idCard"))) throw new Fail(0, "身份证号码不正确");
        r.user.addProperty("realName", r.p("realName"));
        if (blank(s(r.user, "phone"))) r.user.addProperty("phone", phone);
        if (!blank(r.p("idCard"))) r.user.addProperty("idCard", r.p("idCard"));
        r.user.addProperty("authStatus", 1);
        r.user.addProperty("type", Math.max(i(r.user, "type"), r.pi("type")));
        r.message = "认证成功";
        return userOut(r.user, r.token);
    }

    private JsonElement cancelAccount(Req r) {
        if (blank(r.p("cause"))) throw new Fail(0, "请选择注销原因");
        insert("cancellations", obj("userId", r.uid(), "cause", r.p("cause"), "proposal", r.p("proposal"), "createTime", now()));
        logout(r);
        table("users").remove(r.user);
        return new JsonPrimitive(true);
    }

    private JsonElement verifyIdCard(Req r) {
        if (blank(r.p("name"))) throw new Fail(0, "请填写姓名");
        if (!validIdCard(r.p("idCard"))) throw new Fail(0, "身份证号码不正确");
        if (first(table("users"), u -> u != r.user && r.p("idCard").equalsIgnoreCase(s(u, "idCard"))) != null)
            throw new Fail(0, "该身份证已被认证");
        return obj("msg", "身份证校验通过");
    }

    /** 18-digit resident id: birth date and ISO 7064 MOD 11-2 check digit. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        try { LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)); } catch (Exception e) { return false; }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The user as the app's UserInfo/LoginModel reads it. */
    private JsonObject userOut(JsonObject u, String token) {
        JsonObject o = u.deepCopy();
        o.remove("wxOpenId");
        o.remove("idCard");
        o.remove("institute");
        if (token != null) o.addProperty("token", token);
        o.addProperty("wxbindStatus", blank(s(u, "wxOpenId")) ? 0 : 1);
        JsonObject d = u.has("userDetail") ? u.getAsJsonObject("userDetail").deepCopy() : new JsonObject();
        d.addProperty("userId", i(u, "id"));
        if (!d.has("id")) d.addProperty("id", i(u, "id"));
        if (!d.has("appFirstLoginStatus")) d.addProperty("appFirstLoginStatus", 1);
        d.addProperty("memberStatus", member(u) ? 1 : 0);
        d.addProperty("instituteStatus", i(institute(u), "instituteStatus"));
        o.add("userDetail", d);
        return o;
    }

    private boolean member(JsonObject u) {
        if (u == null || !u.has("userDetail")) return false;
        String end = s(u.getAsJsonObject("userDetail"), "memberExpiryEndTime");
        return !blank(end) && end.compareTo(now()) > 0;
    }

    private JsonElement memberStatus(Req r) {
        JsonObject g = goods("super");
        boolean m = member(r.user);
        return obj("expiryEndTime", m ? s(r.user.getAsJsonObject("userDetail"), "memberExpiryEndTime") : "", "isRights", m ? 1 : 0,
                "price", d(g, "price"), "groupPrice", d(g, "groupPrice"), "insideMember", m);
    }

    private JsonObject goods(String code) {
        JsonObject g = first(table("memberGoods"), x -> code.equals(s(x, "code")));
        if (g == null) throw new Fail(0, "商品不存在");
        return g;
    }

    private JsonObject institute(JsonObject u) {
        JsonObject base = obj("instituteStatus", 0, "previewProgress", 0, "signInStatus", 0, "attendStatus", 0, "attendingStatus", 0,
                "campStatus", 0, "campProgress", 0, "graduationStatus", 0, "downloadGraduationStatus", 0);
        if (u != null && u.has("institute")) for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("institute").entrySet()) base.add(e.getKey(), e.getValue());
        return base;
    }

    private JsonElement helpCenter(Req r) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject q : table("helpQuestions"))
            if (i(q, "isEnable") == 1 && (blank(r.p("categoryType")) || r.p("categoryType").equals(str(q.get("categoryType")))))
                groups.computeIfAbsent(s(q, "categoryName"), k -> new JsonArray()).add(q);
        JsonArray out = new JsonArray();
        groups.forEach((k, v) -> out.add(obj("category", k, "questionList", v)));
        return out;
    }

    private List<JsonObject> reminds(Req r) {
        Set<String> types = new HashSet<>(Arrays.asList((blank(r.p("type")) ? String.valueOf(r.p("typeList")) : r.p("type")).split(",")));
        return table("reminds").stream().filter(m -> forUser(m, "receiver", r.uid()) && types.contains(str(m.get("type")))
                && i(m, "readStatus") == 0).toList();
    }

    private static boolean forUser(JsonObject row, String key, int uid) {
        return !row.has(key) || row.get(key).isJsonNull() || i(row, key) == 0 || i(row, key) == uid;
    }

    private List<JsonObject> messages(Req r) {
        return table("messages").stream().filter(m -> forUser(m, "receiverId", r.uid())).toList();
    }

    private JsonElement likeMessages(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : table("likes")) {
            JsonObject target = likeTarget(i(l, "resourceType"), i(l, "resourceId"));
            if (target == null || i(target, "userId") != r.uid() || i(l, "userId") == r.uid()) continue;
            JsonObject m = withUser(obj("id", i(l, "id"), "createTime", s(l, "createTime"), "targetId", i(l, "resourceId"),
                    "resourceType", i(l, "resourceType"), "comment", s(target, "comment") != null ? s(target, "comment") : s(target, "title"),
                    "isRead", 1), i(l, "userId"));
            // The like list reads who liked (title, targetHeadImgUrl) and what was liked (content).
            m.addProperty("title", s(m, "nickName"));
            m.addProperty("content", s(m, "comment"));
            m.addProperty("targetHeadImgUrl", s(m, "headImgUrl"));
            out.add(m);
        }
        return page(r, out);
    }

    // ------------------------------------------------------------------------------------------ learning

    /** Play progress of the logged-in user; a visitor's play is not recorded. */
    private JsonElement viewLog(Req r) {
        if (r.user == null) return null;
        int resId = r.pi("resourceId"), chapterId = r.pi("chapterId");
        JsonObject log = first(table("viewLogs"), l -> i(l, "userId") == r.uid() && i(l, "resourceId") == resId && i(l, "chapterId") == chapterId);
        if (log == null) {
            log = insert("viewLogs", obj("userId", r.uid(), "resourceId", resId, "chapterId", chapterId, "playDuration", 0));
            JsonObject res = row("resources", resId);
            bump(res, "viewCount", 1);
            JsonObject[] ch = chapter(chapterId);
            if (ch != null) bump(ch[1], "viewCount", 1);
        }
        log.addProperty("currentTimes", r.pi("currentTimes"));
        log.addProperty("playDuration", i(log, "playDuration") + r.pi("playDuration"));
        log.addProperty("videoId", r.p("videoId"));
        log.addProperty("resourceType", r.pi("resourceType"));
        log.addProperty("lastViewTime", now());
        return null;
    }

    private JsonElement learnRecord(Req r) {
        int seconds = table("viewLogs").stream().filter(l -> i(l, "userId") == r.uid()).mapToInt(l -> i(l, "playDuration")).sum();
        return obj("timeCount", seconds / 60, "recordList", arr(learnRecords(r.user, null)));
    }

    /** The user's latest record per resource, newest first; columnFirIds "1,2" keeps those columns only. */
    private List<JsonObject> learnRecords(JsonObject u, String columnFirIds) {
        Set<String> cols = blank(columnFirIds) ? null : new HashSet<>(Arrays.asList(columnFirIds.split(",")));
        Map<Integer, JsonObject> latest = new LinkedHashMap<>();
        table("viewLogs").stream().filter(l -> i(l, "userId") == i(u, "id")).sorted(Comparator.comparing(l -> s(l, "lastViewTime")))
                .forEach(l -> latest.put(i(l, "resourceId"), l));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : latest.values()) {
            JsonObject res = row("resources", i(l, "resourceId"));
            if (res == null || (cols != null && !cols.contains(str(res.get("columnFirId"))))) continue;
            JsonObject[] ch = chapter(i(l, "chapterId"));
            List<JsonObject> leaves = leaves(res);
            JsonObject col = row("columns", i(res, "columnFirId"));
            out.add(0, obj("lastViewTime", String.valueOf(LocalDateTime.parse(s(l, "lastViewTime"), TIME).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()), "chapterName", ch == null ? "" : s(ch[1], "title"),
                    "progress", ch == null ? 0 : progress(u, ch[1]), "resourceName", s(res, "title"), "columnFirName", col == null ? "" : s(col, "name"),
                    "resourceCover", s(res, "cover"), "columnFirId", i(res, "columnFirId"), "chapterId", i(l, "chapterId"), "resourceId", i(res, "id"),
                    "chapterCount", leaves.size(), "chapterSort", ch == null ? 0 : leaves.indexOf(ch[1]) + 1,
                    "currentTimes", i(l, "currentTimes"), "coverVertical", s(res, "coverVertical")));
        }
        return out;
    }

    private JsonElement vodSign(Req r) {
        String vid = r.p("vid");
        if (blank(vid)) throw new Fail(0, "视频ID为空");
        long expire = r.pi("expireInSeconds") > 0 ? r.pi("expireInSeconds") : 3600;
        String t = Long.toHexString(System.currentTimeMillis() / 1000 + expire), exper = "0", rlimit = "3", us = randomCode(10);
        JsonObject log = r.user == null ? null : table("viewLogs").stream().filter(l -> i(l, "userId") == r.uid() && vid.equals(s(l, "videoId")))
                .max(Comparator.comparing(l -> s(l, "lastViewTime"))).orElse(null);
        // The sign is made with the fixed VOD_KEY and VOD_APP_ID rather than a real VOD account's
        // key.
        return obj("appId", VOD_APP_ID, "fileId", vid, "t", t, "exper", exper, "rlimit", rlimit, "us", us,
                "sign", md5(VOD_KEY + VOD_APP_ID + vid + (blank(r.p("pcfg")) ? "" : r.p("pcfg")) + t + exper + rlimit + us),
                "currentTimes", log == null ? 0 : i(log, "currentTimes"));
    }

    private JsonElement mediaInfo(Req r) {
        String fileId = r.p("fileId");
        for (JsonObject res : table("resources"))
            for (JsonObject c : allChapters(res))
                if (fileId != null && fileId.equals(s(c, "videoId"))) {
                    JsonArray set = new JsonArray();
                    // Bitrate, height, width and container are fixed here, and size is duration ×
                    // 125,000 bytes (1,000,000 bits a second, so a 60-second chapter gives
                    // 7,500,000 bytes). The chapter's own videoUrl is the only transcode, whereas
                    // Tencent's media info reports each transcode the file really has.
                    set.add(obj("url", s(c, "videoUrl"), "downloadUrl", s(c, "videoUrl"), "definition", 0, "duration", i(c, "duration"),
                            "bitrate", 1_000_000, "container", "mp4", "height", 720, "width", 1280,
                            "size", i(c, "duration") * 125_000, "md5", md5(s(c, "videoUrl"))));
                    r.top.add("transcodeSet", set);
                    return obj("transcodeSet", set);
                }
        throw new Fail(0, "视频不存在");
    }

    private JsonElement submitHomework(Req r) {
        JsonObject paper = row("papers", r.pi("paperId"));
        if (paper == null) throw new Fail(0, "作业不存在");
        Map<Integer, JsonObject> answers = new HashMap<>();
        if (r.body.has("answerList") && r.body.get("answerList").isJsonArray())
            for (JsonElement a : r.body.getAsJsonArray("answerList")) answers.put(i(a.getAsJsonObject(), "questionId"), a.getAsJsonObject());
        int marks = 0, full = 0;
        JsonArray results = new JsonArray();
        for (JsonElement qe : paper.getAsJsonArray("questionList")) {
            JsonObject q = qe.getAsJsonObject(), a = answers.get(i(q, "id"));
            full += i(q, "marks");
            Set<String> right = new HashSet<>(), given = new HashSet<>();
            for (JsonElement o : q.getAsJsonArray("optionList")) if (o.getAsJsonObject().get("isAnswer").getAsBoolean()) right.add(str(o.getAsJsonObject().get("id")));
            if (a != null && a.has("answer") && a.get("answer").isJsonArray()) for (JsonElement x : a.getAsJsonArray("answer")) given.add(str(x));
            String text = a == null ? null : s(a, "answerText");
            boolean correct = right.isEmpty() ? !blank(text) : right.equals(given);
            if (correct) marks += i(q, "marks");
            results.add(obj("id", results.size() + 1, "questionId", i(q, "id"), "paperId", i(paper, "id"), "correct", correct ? 1 : 0,
                    "refAnswer", String.join(",", right), "userAnswer", String.join(",", given), "userAnswerText", text,
                    "question", q, "createTime", now(), "updateTime", now(), "deleted", 0, "createBy", r.uid(), "updateBy", r.uid()));
        }
        JsonObject paperOut = paper.deepCopy();
        JsonObject res = insert("examResults", obj("paperId", i(paper, "id"), "courseInfoId", i(paper, "courseId"), "userId", r.uid(),
                "marks", marks, "fullMarks", full, "paper", paperOut, "questionResultList", results, "visitWay", 1,
                "createTime", now(), "updateTime", now(), "deleted", 0, "createBy", r.uid(), "updateBy", r.uid()));
        for (JsonElement q : results) q.getAsJsonObject().addProperty("examId", i(res, "id"));
        r.message = "提交成功，得分" + marks + "/" + full;
        return null;
    }

    private JsonElement pointInfo(Req r) {
        JsonObject o = first(table("pointConfig"), x -> true).deepCopy();
        List<String> days = table("signIns").stream().filter(x -> i(x, "userId") == r.uid()).map(x -> s(x, "day")).sorted().toList();
        int streak = 0;
        for (LocalDate d = signedToday(r.uid()) ? LocalDate.now() : LocalDate.now().minusDays(1); days.contains(d.toString()); d = d.minusDays(1)) streak++;
        String month = LocalDate.now().toString().substring(0, 7);
        o.addProperty("continuousCont", streak);
        o.addProperty("rigninCount", (int) days.stream().filter(d -> d.startsWith(month)).count());
        o.addProperty("totalCount", days.size());
        return o;
    }

    private boolean signedToday(int uid) {
        return first(table("signIns"), x -> i(x, "userId") == uid && LocalDate.now().toString().equals(s(x, "day"))) != null;
    }

    // ------------------------------------------------------------------------------------------ orders

    private JsonElement rewardOrder(Req r) {
        if (r.pd("price") <= 0) throw new Fail(0, "打赏金额不正确");
        JsonObject o = newOrder(r, "reward", r.pi("goodsId"), r.pi("goodsType"), r.pd("price"));
        return obj("resultId", i(o, "id"), "outTradeNo", s(o, "outTradeNo"), "wxPayResult", wxPay(o));
    }

    private JsonObject newOrder(Req r, String kind, int goodsId, int goodsType, double price) {
        return insert("orders", obj("kind", kind, "outTradeNo", "T" + System.currentTimeMillis() + randomCode(4), "userId", r.uid(),
                "goodsId", goodsId, "goodsType", goodsType, "price", price, "type", r.pi("type"), "typeId", r.pi("typeId"),
                "channelId", r.pi("channelId"), "cardReceiveId", r.pi("cardReceiveId"), "points", r.pi("points"),
                "payStatus", 1, "createTime", now(), "updateTime", now()));
    }

    /** Checks coupon and points of a new order (they are used up when it is paid). */
    private void checkDiscounts(Req r, int goodsType, int goodsId, double price) {
        if (r.pi("cardReceiveId") > 0) {
            JsonObject c = row("coupons", r.pi("cardReceiveId"));
            if (c == null || i(c, "userId") != r.uid() || !usable(c, -1, 0, Double.MAX_VALUE)) throw new Fail(0, "优惠券不可用");
        }
        if (r.pi("points") > i(r.user, "points")) throw new Fail(0, "积分不足");
        if (price < 0) throw new Fail(0, "金额不正确");
    }

    private JsonElement addOrder(Req r) {
        int goodsId = r.pi("goodsId"), goodsType = r.pi("goodsType");
        double price = r.pd("price");
        boolean reward = r.pi("type") == 4; // order type 4: a reward (tip) of a course or a live
        if (goodsType == 3 && row("resources", goodsId) == null) throw new Fail(0, "课程不存在");
        if (reward && price <= 0) throw new Fail(0, "打赏金额不正确");
        if (!reward && goodsType == 3 && r.pi("type") != 3 && hasRights(r.user, row("resources", goodsId))) throw new Fail(0, "您已拥有该课程");
        checkDiscounts(r, goodsType, goodsId, price);
        if (!reward && goodsType == 3) {
            // A course costs its member price to a member (a gift, order type 3, its full price), less coupon and points.
            JsonObject res = row("resources", goodsId), c = row("coupons", r.pi("cardReceiveId"));
            double due = member(r.user) && r.pi("type") != 3 ? d(res, "memberPrice") : d(res, "price");
            due = Math.max(0, due - (c == null ? 0 : d(c, "money")) - r.pi("points") / 100.0);
            if (Math.abs(due - price) > 0.005) throw new Fail(0, "订单金额不正确");
        }
        JsonObject o = newOrder(r, reward ? "reward" : "goods", goodsId, goodsType, price);
        if (price <= 0) { pay(o); return obj("resultId", i(o, "id")); }
        return obj("resultId", i(o, "id"), "outTradeNo", s(o, "outTradeNo"), "wxPayResult", wxPay(o));
    }

    private JsonElement addPayOrder(Req r) {
        double money = r.pd("totalMoney");
        checkDiscounts(r, r.pi("type"), r.pi("typeId"), money);
        JsonObject o = newOrder(r, "pay", r.pi("typeId"), r.pi("type"), money);
        o.addProperty("totalAmount", r.pi("totalAmount"));
        if (r.body.has("appointCourseDetailList")) o.add("appointCourseDetailList", r.body.get("appointCourseDetailList"));
        if (money <= 0) { pay(o); return obj("resultId", i(o, "id")); }
        JsonObject wx = wxPay(o);
        return obj("resultId", i(o, "id"), "outTradeNo", s(o, "outTradeNo"), "prepayId", s(wx, "prepayId"), "packageValue", s(wx, "packageValue"),
                "nonceStr", s(wx, "nonceStr"), "paySign", s(wx, "paySign"), "timeStamp", s(wx, "timeStamp"));
    }

    private JsonObject wxPay(JsonObject o) {
        // The prepay id is built from outTradeNo rather than issued by WeChat Pay's unified order.
        // No payment notice ever arrives, so the order stays at payStatus 1 until completePayment
        // is called.
        String prepayId = "wx" + s(o, "outTradeNo"), nonce = randomCode(16), ts = String.valueOf(System.currentTimeMillis() / 1000);
        o.addProperty("prepayId", prepayId);
        // appId and partnerId are fixed placeholder texts, and paySign is the upper-case MD5 of
        // appid, noncestr, package, prepayid and timestamp only, whereas WeChat Pay's app
        // signature also covers partnerid and ends with the merchant key.
        return obj("appId", "YOUR_WX_APP_ID", "partnerId", "YOUR_PARTNER_ID", "prepayId", prepayId, "packageValue", "Sign=WXPay",
                "nonceStr", nonce, "timeStamp", ts, "signType", "MD5", "resultId", i(o, "id"),
                "paySign", md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepayId + "&timestamp=" + ts).toUpperCase());
    }

    /** Marks the order paid, uses its coupon and points, and grants what it bought. */
    private void pay(JsonObject o) {
        o.addProperty("payStatus", 2);
        o.addProperty("payTime", now());
        o.addProperty("updateTime", now());
        JsonObject user = row("users", i(o, "userId"));
        JsonObject coupon = row("coupons", i(o, "cardReceiveId"));
        if (coupon != null) { coupon.addProperty("cardStatus", 1); coupon.addProperty("usedTime", now()); }
        if (user != null) bump(user, "points", -i(o, "points"));
        if ("reward".equals(s(o, "kind"))) return;
        int goodsId = i(o, "goodsId"), goodsType = i(o, "goodsType");
        JsonObject live = goodsType == 5 ? row("lives", goodsId) : null;
        if (live != null) enroll(i(o, "userId"), live, 2, i(o, "id"));
        if (user != null && first(table("memberGoods"), g -> i(g, "id") == goodsId) != null && goodsType != 3 && goodsType != 5) {
            JsonObject d = user.getAsJsonObject("userDetail");
            String end = member(user) ? s(d, "memberExpiryEndTime") : now();
            d.addProperty("memberExpiryEndTime", LocalDateTime.parse(end, TIME).plusYears(1).format(TIME));
        }
    }

    private JsonObject enroll(int uid, JsonObject live, int visitWay, int orderId) {
        JsonObject e = first(table("liveEnrolls"), x -> i(x, "userId") == uid && i(x, "channelId") == i(live, "channelId"));
        if (e != null) return e;
        bump(live, "enrollNum", 1);
        return insert("liveEnrolls", obj("channelId", i(live, "channelId"), "userId", uid, "contOrderId", orderId, "payOrderId", orderId,
                "visitWay", visitWay, "createTime", now()));
    }

    private boolean hasRights(JsonObject u, JsonObject res) {
        if (res == null) return false;
        if (i(res, "rightsType") == 0 || d(res, "price") <= 0) return true;
        if (u == null) return false;
        if (i(res, "rightsType") == 2 && member(u)) return true;
        int id = i(res, "id");
        for (JsonObject o : table("orders")) {
            if (i(o, "userId") != i(u, "id") || i(o, "payStatus") != 2) continue;
            if ("goods".equals(s(o, "kind")) && i(o, "goodsType") == 3 && i(o, "goodsId") == id) return true;
            JsonObject m = "pay".equals(s(o, "kind")) ? row("marketing", i(o, "goodsId")) : null;
            if (m != null && list(m.getAsJsonArray("marketingDetailList")).stream().anyMatch(x -> i(x.getAsJsonObject(), "resourceId") == id)) return true;
        }
        return false;
    }

    private JsonObject orderOut(JsonObject o, JsonObject viewer) {
        JsonObject out = o.deepCopy();
        JsonObject res = i(o, "goodsType") == 3 ? row("resources", i(o, "goodsId")) : null;
        if (res != null) {
            JsonObject col = row("columns", i(res, "columnFirId"));
            out.addProperty("goodsName", s(res, "title"));
            out.addProperty("goodsSubtitle", s(res, "subtitle"));
            out.addProperty("goodsCover", s(res, "cover"));
            out.addProperty("goodsViewCount", i(res, "viewCount"));
            out.addProperty("columnFirType", col == null ? 0 : i(col, "type"));
            withResource(out, res, viewer);
        }
        return withUser(out, i(o, "userId"));
    }

    private JsonElement couponPage(Req r) {
        JsonObject eq = r.eq();
        int type = eq.has("couponType") ? toInt(str(eq.get("couponType"))) : -1, typeId = toInt(str(eq.get("couponTypeId")));
        double money = eq.has("couponTypeMoney") ? Double.parseDouble(str(eq.get("couponTypeMoney"))) : Double.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : table("coupons")) {
            if (i(c, "userId") != r.uid()) continue;
            JsonObject o = c.deepCopy();
            if (i(c, "cardStatus") == 0 && expired(c)) o.addProperty("cardStatus", 2);
            o.addProperty("enabledStatus", usable(c, type, typeId, money) ? 1 : 0);
            list.add(o);
        }
        return page(r, list, "couponType", "couponTypeId", "couponTypeMoney");
    }

    private boolean expired(JsonObject c) { return !blank(s(c, "validityEnd")) && s(c, "validityEnd").compareTo(now()) < 0; }

    /** type -1: any kind of goods. */
    private boolean usable(JsonObject c, int type, int typeId, double money) {
        return i(c, "cardStatus") == 0 && !expired(c) && (type == -1 || i(c, "couponType") == 0 || i(c, "couponType") == type)
                && (type == -1 || i(c, "couponTypeId") == 0 || i(c, "couponTypeId") == typeId) && money >= d(c, "limitMoney");
    }

    private JsonElement firstLoginGift(Req r) {
        JsonObject d = r.user.getAsJsonObject("userDetail");
        if (d != null && i(d, "appFirstLoginStatus") != 0) throw new Fail(0, "新人礼包已领取");
        for (JsonObject g : table("gifts")) {
            JsonObject c = g.deepCopy();
            c.remove("id");
            c.addProperty("userId", r.uid());
            c.addProperty("cardStatus", 0);
            c.addProperty("receiveTime", now());
            c.addProperty("receiveType", 1);
            c.addProperty("validityBegin", now());
            c.addProperty("validityEnd", LocalDateTime.now().plusDays(i(g, "validityDay")).format(TIME));
            insert("coupons", c);
        }
        if (d != null) d.addProperty("appFirstLoginStatus", 1);
        r.message = "领取成功";
        return null;
    }

    private JsonObject activityCenter(JsonObject a, JsonObject u) {
        JsonObject o = a.deepCopy();
        JsonObject order = u == null ? null : table("orders").stream().filter(x -> i(x, "userId") == i(u, "id") && "pay".equals(s(x, "kind"))
                && i(x, "goodsId") == i(a, "id")).reduce((x, y) -> y).orElse(null);
        o.addProperty("appointStatus", order == null ? -1 : i(order, "payStatus") == 2 ? 2 : 1);
        o.addProperty("payStatus", order == null ? -1 : i(order, "payStatus") == 2 ? 1 : -1);
        return o;
    }

    private JsonObject marketing(JsonObject m, JsonObject u) {
        JsonObject o = m.deepCopy();
        boolean bought = u != null && table("orders").stream().anyMatch(x -> i(x, "userId") == i(u, "id") && "pay".equals(s(x, "kind"))
                && i(x, "goodsId") == i(m, "id") && i(x, "payStatus") == 2);
        o.addProperty("buyStatus", bought ? 0 : 1);
        o.addProperty("memberStatus", member(u) ? 1 : 0);
        for (JsonElement e : o.getAsJsonArray("marketingDetailList"))
            e.getAsJsonObject().addProperty("userRightsStatus", hasRights(u, row("resources", i(e.getAsJsonObject(), "resourceId"))) ? 1 : 0);
        return o;
    }

    // ------------------------------------------------------------------------------------------ content

    private JsonElement homePage(Req r) {
        JsonObject out = new JsonObject();
        out.add("bannerPageBean", page(bean(r, "bannerPageBean", "columnFirId", 0), table("banners")));
        out.add("liveChannelPageBean", page(bean(r, "liveChannelPageBean", null, 0), table("lives").stream().map(l -> live(l, r.user)).toList()));
        out.add("activityCenterPageVO", page(bean(r, "activityCenterPageBean", null, 0), table("activityCenters").stream().map(a -> {
            JsonObject o = activityCenter(a, r.user);
            o.addProperty("title", s(a, "name"));
            o.addProperty("cover", s(a, "mainImgUrl"));
            o.addProperty("columnFirId", ACTIVITY_COLUMN);
            o.addProperty("activityCenterId", i(a, "id"));
            o.add("activityCenter", activityCenter(a, r.user));
            return o;
        }).toList()));
        for (String b : new String[]{"resourcePageBean1", "resourcePageBean4", "resourcePageBean5"})
            if (r.body.has(b)) out.add(b, page(bean(r, b, null, 0), table("resources").stream().map(x -> resource(x, r.user, false)).toList()));
        out.add("labelList", arr(table("labels").stream().filter(l -> i(l, "type") == 1).sorted(Comparator.comparingInt(l -> i(l, "sort"))).toList()));
        int year = r.pi("monthAreaYear"), month = r.pi("monthAreaMonth");
        table("monthAreas").stream().filter(a -> i(a, "year") * 100 + i(a, "month") <= year * 100 + month)
                .max(Comparator.comparingInt(a -> i(a, "year") * 100 + i(a, "month"))).ifPresent(a -> {
                    JsonObject o = a.deepCopy();
                    for (JsonElement c : o.getAsJsonArray("columnList")) {
                        JsonObject col = c.getAsJsonObject();
                        JsonArray list = new JsonArray();
                        for (JsonElement id : col.getAsJsonArray("resourceIds")) {
                            JsonObject res = row("resources", id.getAsInt());
                            if (res != null) list.add(resource(res, r.user, false));
                        }
                        col.add("resourceList", list);
                    }
                    out.add("monthAreaDetailVO", o);
                });
        return out;
    }

    private JsonElement equityHome(Req r) {
        JsonObject out = new JsonObject();
        List<JsonObject> res = table("resources").stream().map(x -> resource(x, r.user, false)).toList();
        out.add("bannerPageBean", page(bean(r, "bannerPageBean", "columnFirId", 4), table("banners")));
        out.add("equityQuestionBean", page(bean(r, "questionPageBean", "isAnswer", 1), table("equityQuestions").stream().map(q -> question(q, r.user)).toList()));
        out.add("equityClassroomBean", page(bean(r, "resourcePageBean", "columnFirId", 4), res));
        out.add("equityCaseAnalyzeBean", page(bean(r, "resourcePageBean1", "columnFirId", 3), res));
        out.add("equityBoutiqueCourseBean", page(bean(r, "resourcePageBean2", "columnFirId", 5), res));
        if (r.user != null) out.add("omInstituteHomeProgressVO", institute(r.user));
        return out;
    }

    /** A page bean of a home request as a request of its own; key/value is a filter the section implies. */
    private Req bean(Req r, String name, String key, int value) {
        Req b = new Req();
        b.user = r.user;
        if (r.body.has(name) && r.body.get(name).isJsonObject()) b.body = r.body.getAsJsonObject(name).deepCopy();
        if (key != null && !b.eq().has(key)) {
            JsonObject eq = b.eq();
            eq.addProperty(key, value);
            b.body.add("eqParamMap", eq);
        }
        return b;
    }

    private JsonElement resourcePage(Req r, List<JsonObject> rows) {
        return page(r, rows.stream().filter(x -> i(x, "isEnable") == 1).map(x -> resource(x, r.user, false)).toList());
    }

    /** A resource (course, audio item...) with what the user may see of it: likes, collect, rights, progress. */
    private JsonObject resource(JsonObject res, JsonObject u, boolean detail) { return resource(res, u, detail, true); }

    private JsonObject resource(JsonObject res, JsonObject u, boolean detail, boolean chapterQ) {
        JsonObject o = res.deepCopy();
        int id = i(res, "id");
        JsonObject col = row("columns", i(res, "columnFirId"));
        o.addProperty("columnFirName", col == null ? "" : s(col, "name"));
        o.addProperty("columnFirCode", col == null ? "" : s(col, "code"));
        o.addProperty("columnFirType", col == null ? 0 : i(col, "type"));
        o.addProperty("isLike", u != null && first(table("likes"), l -> i(l, "userId") == i(u, "id") && i(l, "resourceId") == id
                && i(l, "resourceType") != 3 && i(l, "resourceType") != 5) != null ? 1 : 0);
        o.addProperty("isCollect", u != null && first(table("collects"), c -> i(c, "userId") == i(u, "id") && i(c, "resourceId") == id) != null ? 1 : 0);
        o.addProperty("isRights", hasRights(u, res) ? 1 : 0);
        o.addProperty("isSuperRights", member(u) ? 1 : 0);
        o.addProperty("labelNames", labelNames(res));
        List<JsonObject> leaves = leaves(res);
        if (chapterQ) o.addProperty("chapterCount", leaves.size());
        o.addProperty("leftNum", leftNum(u, res));
        o.addProperty("productProgress", leaves.isEmpty() ? 0 : (int) leaves.stream().filter(c -> progress(u, c) >= 100).count() * 100 / leaves.size());
        JsonObject last = u == null ? null : table("viewLogs").stream().filter(l -> i(l, "userId") == i(u, "id") && i(l, "resourceId") == id)
                .max(Comparator.comparing(l -> s(l, "lastViewTime"))).orElse(null);
        o.addProperty("currentTimes", last == null ? 0 : i(last, "currentTimes"));
        if (res.has("marketingId") && row("marketing", i(res, "marketingId")) != null) o.add("marketing", marketing(row("marketing", i(res, "marketingId")), u));
        if (detail && res.has("onlineAdvertisingId")) o.add("onlineAdvertisingVO", row("advertisings", i(res, "onlineAdvertisingId")));
        if (detail && res.has("examPaperId")) homeworkState(o, u, i(res, "examPaperId"));
        if (detail) {
            JsonObject note = u == null ? null : latestNote(u, id);
            if (note != null) o.add("note", note);
            JsonArray chapters = new JsonArray();
            if (chapterQ && res.has("chapterList")) for (JsonElement c : res.getAsJsonArray("chapterList")) {
                JsonObject ch = chapterOut(c.getAsJsonObject(), res, u);
                JsonArray kids = new JsonArray();
                if (c.getAsJsonObject().has("childChapterList"))
                    for (JsonElement k : c.getAsJsonObject().getAsJsonArray("childChapterList")) kids.add(chapterOut(k.getAsJsonObject(), res, u));
                ch.add("childChapterList", kids);
                chapters.add(ch);
            }
            if (chapters.size() > 0) o.add("chapterList", chapters);
            else o.remove("chapterList"); // a resource without chapters has none (null)
        } else {
            o.remove("chapterList");
        }
        o.remove("recommendIds");
        return o;
    }

    private JsonObject chapterOut(JsonObject c, JsonObject res, JsonObject u) {
        JsonObject o = c.deepCopy();
        o.remove("childChapterList");
        o.addProperty("resourceId", i(res, "id"));
        o.addProperty("progress", progress(u, c));
        // The app's play power: 3 plays in full, 2 is a free preview, 1 is locked.
        o.addProperty("playPower", hasRights(u, res) ? 3 : i(c, "prelisten") == 1 || i(c, "preview") == 1 ? 2 : 1);
        if (c.has("examPaperId")) homeworkState(o, u, i(c, "examPaperId"));
        JsonObject note = u == null ? null : latestNote(u, i(c, "id"));
        if (note != null) o.add("note", note);
        return o;
    }

    private void homeworkState(JsonObject o, JsonObject u, int paperId) {
        JsonObject paper = row("papers", paperId);
        o.addProperty("examQuestionCount", paper == null ? 0 : paper.getAsJsonArray("questionList").size());
        JsonObject res = u == null ? null : table("examResults").stream().filter(x -> i(x, "userId") == i(u, "id") && i(x, "paperId") == paperId)
                .reduce((a, b) -> b).orElse(null);
        o.addProperty("examed", res == null ? 0 : 1);
        if (res != null) o.add("homeworkAnswer", obj("id", i(res, "id"), "paperId", paperId, "marks", i(res, "marks"), "fullMarks", i(res, "fullMarks"),
                "createTime", s(res, "createTime")));
    }

    private JsonObject latestNote(JsonObject u, int resourceId) {
        return table("notes").stream().filter(n -> i(n, "userId") == i(u, "id") && i(n, "resourceId") == resourceId).reduce((a, b) -> b).orElse(null);
    }

    private int progress(JsonObject u, JsonObject chapter) {
        if (u == null) return 0;
        JsonObject log = first(table("viewLogs"), l -> i(l, "userId") == i(u, "id") && i(l, "chapterId") == i(chapter, "id"));
        if (log == null) return 0;
        int dur = i(chapter, "duration");
        return dur <= 0 ? 100 : Math.min(100, i(log, "currentTimes") * 100 / dur);
    }

    /** Lessons of the resource the user has not finished yet. */
    private int leftNum(JsonObject u, JsonObject res) {
        return (int) leaves(res).stream().filter(c -> progress(u, c) < 100).count();
    }

    /** The playable chapters: the children of each chapter group, or the chapter itself when it has none. */
    private static List<JsonObject> leaves(JsonObject res) {
        List<JsonObject> out = new ArrayList<>();
        if (res.has("chapterList")) for (JsonElement c : res.getAsJsonArray("chapterList")) {
            JsonObject ch = c.getAsJsonObject();
            JsonArray kids = ch.has("childChapterList") ? ch.getAsJsonArray("childChapterList") : new JsonArray();
            if (kids.size() == 0) out.add(ch);
            else for (JsonElement k : kids) out.add(k.getAsJsonObject());
        }
        return out;
    }

    private static List<JsonObject> allChapters(JsonObject res) {
        List<JsonObject> out = new ArrayList<>();
        if (res.has("chapterList")) for (JsonElement c : res.getAsJsonArray("chapterList")) {
            out.add(c.getAsJsonObject());
            if (c.getAsJsonObject().has("childChapterList"))
                for (JsonElement k : c.getAsJsonObject().getAsJsonArray("childChapterList")) out.add(k.getAsJsonObject());
        }
        return out;
    }

    /** {resource, chapter} of a chapter id, or null. */
    private JsonObject[] chapter(int id) {
        for (JsonObject res : table("resources"))
            for (JsonObject c : allChapters(res)) if (i(c, "id") == id) return new JsonObject[]{res, c};
        return null;
    }

    private List<JsonObject> recommended(JsonObject res) {
        List<JsonObject> out = new ArrayList<>();
        if (res.has("recommendIds")) for (JsonElement id : res.getAsJsonArray("recommendIds")) {
            JsonObject x = row("resources", id.getAsInt());
            if (x != null) out.add(x);
        }
        return out;
    }

    private String labelNames(JsonObject row) {
        if (!row.has("labelIds")) return "";
        return list(row.getAsJsonArray("labelIds")).stream().map(id -> row("labels", id.getAsInt())).filter(l -> l != null)
                .map(l -> s(l, "name")).collect(Collectors.joining(","));
    }

    private JsonObject theme(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonArray details = new JsonArray();
        if (t.has("resourceIds")) for (JsonElement id : t.getAsJsonArray("resourceIds")) {
            JsonObject res = row("resources", id.getAsInt());
            if (res != null) details.add(obj("id", details.size() + 1, "themeId", i(t, "id"), "resourceId", i(res, "id"), "resourceTitle", s(res, "title"),
                    "resourceSubtitle", s(res, "subtitle"), "resourceCover", s(res, "cover"), "viewCount", i(res, "viewCount")));
        }
        o.remove("resourceIds");
        o.add("themeDetailList", details);
        o.addProperty("detailAmount", details.size());
        return o;
    }

    private JsonObject tweet(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonArray labels = new JsonArray();
        if (t.has("labelIds")) for (JsonElement id : t.getAsJsonArray("labelIds")) {
            JsonObject l = row("labels", id.getAsInt());
            if (l != null) labels.add(l);
        }
        o.add("labelList", labels);
        JsonObject author = row("users", i(t, "userId"));
        if (author != null && !o.has("realName")) o.addProperty("realName", blank(s(author, "realName")) ? s(author, "nickName") : s(author, "realName"));
        JsonObject res = row("resources", i(t, "resourceId"));
        if (res != null) {
            o.addProperty("resourceTitle", s(res, "title"));
            o.addProperty("resourceSubtitle", s(res, "subtitle"));
            o.addProperty("resourceCover", s(res, "cover"));
            o.addProperty("resourceColumnFirId", i(res, "columnFirId"));
        }
        return o;
    }

    private JsonObject live(JsonObject l, JsonObject u) {
        JsonObject o = l.deepCopy();
        o.addProperty("enrolled", u != null && first(table("liveEnrolls"), e -> i(e, "userId") == i(u, "id") && i(e, "channelId") == i(l, "channelId")) != null ? 1 : 0);
        String now = now();
        o.addProperty("watchStatus", now.compareTo(s(l, "startTime")) < 0 ? "waiting" : now.compareTo(s(l, "endTime")) <= 0 ? "live" : i(l, "playPacked") == 1 ? "playback" : "end");
        if (!o.has("playbackList")) o.add("playbackList", new JsonArray());
        o.add("liveChannel", o.deepCopy());
        o.addProperty("columnFirId", LIVE_COLUMN);
        return o;
    }

    private JsonObject question(JsonObject q, JsonObject u) {
        JsonObject o = q.deepCopy();
        o.addProperty("isLike", u != null && first(table("likes"), l -> i(l, "userId") == i(u, "id") && i(l, "resourceType") == 5 && i(l, "resourceId") == i(q, "id")) != null ? 1 : 0);
        if (!o.has("userNickName")) { JsonObject a = row("users", i(q, "userId")); o.addProperty("userNickName", a == null ? "" : s(a, "nickName")); }
        JsonObject res = row("resources", i(q, "resourceId"));
        if (res != null) o.addProperty("resourceTitle", s(res, "title"));
        return o;
    }

    // ------------------------------------------------------------------------------------------ likes, comments

    /** What a like of this type points at: 3 comment, 5 equity question, other types a resource. */
    private JsonObject likeTarget(int type, int id) {
        return type == 3 ? row("comments", id) : type == 5 ? row("equityQuestions", id) : row("resources", id);
    }

    private JsonElement like(Req r) {
        int type = r.pi("resourceType"), id = r.pi("resourceId");
        JsonObject target = likeTarget(type, id);
        if (target == null) throw new Fail(0, "点赞的内容不存在");
        if (first(table("likes"), l -> i(l, "userId") == r.uid() && i(l, "resourceType") == type && i(l, "resourceId") == id) != null)
            throw new Fail(0, "已经点过赞了");
        insert("likes", obj("userId", r.uid(), "resourceType", type, "resourceId", id, "createTime", now()));
        bump(target, type == 5 ? "likeNum" : "likeCount", 1);
        return obj("resourceId", id, "resourceType", type);
    }

    private JsonElement unlike(Req r) {
        int type = r.var(0), id = r.var(1);
        if (!table("likes").removeIf(l -> i(l, "userId") == r.uid() && i(l, "resourceType") == type && i(l, "resourceId") == id))
            throw new Fail(0, "尚未点赞");
        bump(likeTarget(type, id), type == 5 ? "likeNum" : "likeCount", -1);
        return null;
    }

    private JsonObject commentTarget(JsonObject c) {
        return i(c, "resourceType") == 5 ? row("equityQuestions", i(c, "resourceId")) : row("resources", i(c, "resourceId"));
    }

    private JsonElement addComment(Req r) {
        String text = r.p("comment");
        if (blank(text)) throw new Fail(0, "评论内容不能为空");
        JsonObject c = insert("comments", obj("userId", r.uid(), "comment", text, "isUpper", r.pi("isUpper"), "resourceId", r.pi("resourceId"),
                "resourceType", r.pi("resourceType"), "likeCount", 0, "createTime", now(), "updateTime", now()));
        bump(commentTarget(c), "commentCount", 1);
        r.message = "评论成功";
        return null;
    }

    /** Comments on a resource (eqParamMap.resourceId), or without one the user's own comments. */
    private JsonElement commentPage(Req r) {
        JsonObject eq = r.eq();
        boolean mine = !eq.has("resourceId");
        if (mine && r.user == null) throw new Fail(NOT_LOGGED_IN, "未登录或登录已过期");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : table("comments")) {
            if (mine && i(c, "userId") != r.uid()) continue;
            JsonObject o = withUser(c.deepCopy(), i(c, "userId"));
            o.addProperty("isLike", r.user != null && first(table("likes"), l -> i(l, "userId") == r.uid() && i(l, "resourceType") == 3 && i(l, "resourceId") == i(c, "id")) != null ? 1 : 0);
            if (mine) {
                withResource(o, row("resources", i(c, "resourceId")), r.user);
                // The comment message list reads the course (title) and what was said (content).
                o.addProperty("title", s(o, "resourceTitle"));
                o.addProperty("content", s(c, "comment"));
            }
            list.add(o);
        }
        return page(r, list, "type");
    }

    private JsonObject withUser(JsonObject o, int uid) {
        JsonObject u = row("users", uid);
        o.addProperty("nickName", u == null ? "" : s(u, "nickName"));
        o.addProperty("headImgUrl", u == null ? "" : s(u, "headImgUrl"));
        o.addProperty("realName", u == null ? "" : s(u, "realName"));
        return o;
    }

    private JsonObject withResource(JsonObject o, JsonObject res, JsonObject viewer) {
        if (res == null) return o;
        JsonObject col = row("columns", i(res, "columnFirId"));
        o.addProperty("resourceTitle", s(res, "title"));
        o.addProperty("resourceSubtitle", s(res, "subtitle"));
        o.addProperty("resourceCover", s(res, "cover"));
        o.addProperty("resourceCoverVertical", s(res, "coverVertical"));
        o.addProperty("resourcePrice", d(res, "price"));
        o.addProperty("resourceRightsType", i(res, "rightsType"));
        o.addProperty("resourceViewCount", i(res, "viewCount"));
        o.addProperty("resourceIsRights", hasRights(viewer, res) ? 1 : 0);
        o.addProperty("resourceColFirId", i(res, "columnFirId"));
        o.addProperty("resourceColFirName", col == null ? "" : s(col, "name"));
        o.addProperty("resourceColFirType", col == null ? 0 : i(col, "type"));
        o.addProperty("resourceColSecId", i(res, "columnSecId"));
        return o;
    }

    private JsonElement ranking(Req r) {
        JsonObject eq = r.eq();
        int targetId = toInt(str(eq.get("targetId")));
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        Map<Integer, String> urls = new HashMap<>();
        for (JsonObject f : table("forwards"))
            if (i(f, "contentId") == targetId) { counts.merge(i(f, "userId"), 1, Integer::sum); urls.put(i(f, "userId"), s(f, "url")); }
        List<JsonObject> list = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            JsonObject u = row("users", e.getKey());
            list.add(obj("id", list.size() + 1, "rownum", list.size() + 1, "num", e.getValue(), "points", u == null ? 0 : i(u, "points"),
                    "targetId", targetId, "type", toInt(str(eq.get("type"))), "url", urls.get(e.getKey()), "userId", e.getKey(),
                    "userHeadImgUrl", u == null ? "" : s(u, "headImgUrl"), "userNickName", u == null ? "" : s(u, "nickName"),
                    "createTime", now(), "updateTime", now()));
        });
        JsonObject out = page(r, list, "targetId", "type");
        JsonObject mine = first(list, x -> i(x, "userId") == r.uid());
        if (mine != null) out.add("statInfoMap", mine);
        out.addProperty("sortOrder", "desc");
        return out;
    }

    // ------------------------------------------------------------------------------------------ paging, filters

    private JsonObject page(Req r, List<JsonObject> rows, String... notFilters) {
        JsonObject eq = r.eq();
        Set<String> skip = new HashSet<>(Arrays.asList(notFilters));
        List<JsonObject> items = new ArrayList<>(rows.stream().filter(x -> matches(x, eq, skip)).toList());
        String sortName = r.p("sortName"), sortOrder = r.p("sortOrder");
        if (!blank(sortName)) {
            Comparator<JsonObject> c = (a, b) -> compare(a.get(sortName), b.get(sortName));
            items.sort("desc".equalsIgnoreCase(sortOrder) ? c.reversed() : c);
        }
        int total = items.size(), pageSize = r.pi("pageSize"), pageNum = Math.max(1, r.pi("pageNum"));
        List<JsonObject> list = pageSize > 0 ? items.subList(Math.min((pageNum - 1) * pageSize, total), Math.min(pageNum * pageSize, total)) : items;
        JsonObject echo = new JsonObject();
        for (Map.Entry<String, JsonElement> e : eq.entrySet()) {
            String v = str(e.getValue());
            if (e.getValue().isJsonPrimitive() && (v.matches("-?\\d+(\\.0+)?") || e.getKey().equals("goodsId") || e.getKey().equals("createWay")))
                echo.add(e.getKey(), e.getValue());
        }
        return obj("list", arr(list), "pageNum", pageNum, "pageSize", pageSize > 0 ? pageSize : total, "total", total,
                "pages", pageSize > 0 ? (total + pageSize - 1) / pageSize : total > 0 ? 1 : 0, "eqParamMap", echo);
    }

    /**
     * Every filter of eqParamMap that names a field of the row must match it (a list "1,2" matches either, an
     * array field matches when it holds the value, text matches by prefix); label/twoLabel/labelId look into
     * labelIds, isNotUserId excludes, xxxBegin/xxxEnd bound the field xxx. Filters naming no field are ignored.
     */
    private static boolean matches(JsonObject row, JsonObject eq, Set<String> skip) {
        for (Map.Entry<String, JsonElement> e : eq.entrySet()) {
            String k = e.getKey();
            if (skip.contains(k) || !e.getValue().isJsonPrimitive()) continue;
            String want = str(e.getValue());
            if (want.isEmpty()) continue;
            if (k.equals("label") || k.equals("twoLabel") || k.equals("labelId")) {
                if (!row.has("labelIds") || list(row.getAsJsonArray("labelIds")).stream().noneMatch(x -> str(x).equals(want))) return false;
            } else if (k.equals("isNotUserId")) {
                if (str(row.get("userId")).equals(want)) return false;
            } else if (row.has(k) && !row.get(k).isJsonNull()) {
                JsonElement have = row.get(k);
                if (have.isJsonArray()) {
                    if (list(have.getAsJsonArray()).stream().noneMatch(x -> str(x).equals(want))) return false;
                } else {
                    String h = str(have);
                    boolean numeric = want.matches("-?\\d+(\\.\\d+)?");
                    if (!(h.equals(want) || Arrays.asList(want.split(",")).contains(h) || (!numeric && h.startsWith(want)))) return false;
                }
            } else if (k.endsWith("Begin") && row.has(k.substring(0, k.length() - 5))) {
                if (s(row, k.substring(0, k.length() - 5)).compareTo(want) < 0) return false;
            } else if (k.endsWith("End") && row.has(k.substring(0, k.length() - 3))) {
                String h = s(row, k.substring(0, k.length() - 3));
                if (h.substring(0, Math.min(h.length(), want.length())).compareTo(want) > 0) return false;
            }
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) return b == null || b.isJsonNull() ? 0 : -1;
        if (b == null || b.isJsonNull()) return 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        return str(a).compareTo(str(b));
    }

    // ------------------------------------------------------------------------------------------ store helpers

    private JsonObject row(String table, int id) {
        return id == 0 ? null : first(table(table), x -> i(x, "id") == id);
    }

    private JsonObject need(String table, int id) {
        JsonObject r = row(table, id);
        if (r == null) throw new Fail(0, "内容不存在或已下架");
        return r;
    }

    private JsonObject insert(String table, JsonObject row) {
        List<JsonObject> rows = table(table);
        row.addProperty("id", rows.stream().mapToInt(x -> i(x, "id")).max().orElse(0) + 1);
        rows.add(row);
        return row;
    }

    private int count(String table, Predicate<JsonObject> p) { return (int) table(table).stream().filter(p).count(); }

    private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> p) {
        for (JsonObject x : rows) if (p.test(x)) return x;
        return null;
    }

    private static void bump(JsonObject row, String key, int by) {
        if (row != null) row.addProperty(key, Math.max(0, i(row, key) + by));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** A JSON value as text; integral numbers without a fraction. */
    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            BigDecimal b = new BigDecimal(p.getAsString()).stripTrailingZeros();
            return b.scale() <= 0 ? b.toBigInteger().toString() : b.toPlainString();
        }
        return p.getAsString().trim();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) { return toInt(s(o, k)); }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        try { return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    static int toInt(String v) {
        try { return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static boolean eqStr(JsonObject o, String k, String v) { return v != null && str(o.get(k)).equals(v.trim()); }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static String now() { return LocalDateTime.now().format(TIME); }

    static String dec(String v) { return URLDecoder.decode(v, StandardCharsets.UTF_8); }

    private String randomCode(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
