// Stand-in for the passport, XD and publisher servers: one in-process HTTP (127.0.0.1:80) and HTTPS (:443) server keeping accounts, sessions and friends in memory; the passport API answers over HTTPS only.
package com.soldevel.passport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every URL the SDK fetches, by path (the Host header only shows in the log, and plain http to the
 * passport API host is refused). Requests are
 * form POSTs or GETs with a query; both are read. Every /api/* request that carries a {@code sig}
 * has it checked against the app key; sign-in replies are signed as {@code processSignin} checks
 * them, errors included, so the client shows the server's {@code msg}. Tests may set the knobs
 * below; {@link #reset()} clears the state and puts the knobs back to their defaults.
 */
public final class PassportServer {

    /** Reply codes of the refusals (none of them is one the client treats specially). */
    private static final int BAD_SIG = 10001, MISSING = 10002, NAME_TAKEN = 20001, NO_ACCOUNT = 20002,
            BAD_PASSWORD = 20003, NOT_SIGNED_IN = 20004, BOUND = 20005, AWARD_TAKEN = 30002,
            SHARED = 40001;
    private static final Map<String, String> APP_KEYS = Collections.singletonMap("YOUR_APP_ID", "YOUR_APP_KEY");
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER", SIG_SALT = "dGjrdfdd";
    private static final Set<String> SIGN_INS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "signin", "reg", "guest", "device", "fb", "google", "qq", "weixin", "xindong", "sid", "guestbind",
            "guestpwd", "bindfb", "adexchange")));
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    /** Digits 0-9 drawn 3 wide and 5 high, one bit a pixel, top row in the high bits. */
    private static final int[] GLYPHS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249,
            0x7BEF, 0x7BCF};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** update_code, update_url, update_msg and thirdpay of /api/init and of sign-in replies. */
    public static volatile int updateCode, thirdPay;
    public static volatile String updateUrl, updateMsg;
    /** The "products" text of sign-in replies (sent as a string, left out when empty). */
    public static volatile String products;
    /** JSON arrays: the "checks" of /api/init and the push notifications of opts/data.php. */
    public static volatile String checks, notifications;
    /** Whole JSON replies of /api/showad, g.passport.example/games/ad/* and reply's re2.ashx. */
    public static volatile String showAd, gameAd, reply;
    /** The body of inventory.example/app_defines/*.json: a JSON array of products, or "". */
    public static volatile String inventory;
    /** The whole JSON reply of fbreq/status. */
    public static volatile String inviteStatus;
    /**
     * The whole JSON reply of isshare.ashx (the share offer: ret 0, msg, feed_text, feed_url) while the
     * posted uid has not shared on the posted svrid; once share.ashx has recorded that share, isshare.ashx
     * answers ret {@code SHARED} (40001) instead.
     */
    public static volatile String share;
    /** When set, the next sign-in reply carries a wrong sign (then it clears). */
    public static volatile boolean badSign;
    /** The paths of the requests answered, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static boolean started;
    private static int nextUid, nextXdId;
    private static final Map<String, Account> byUid = new HashMap<>(), byName = new HashMap<>();
    /** "kind:id" (fb, google, qq, wx, xd, guest per device id) → the account it signs in. */
    private static final Map<String, Account> links = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>(), friends = new HashMap<>();
    private static final Map<String, Map<String, String>> rewards = new HashMap<>();
    private static final Map<String, XdUser> xdUsers = new HashMap<>(), xdTokens = new HashMap<>();
    private static final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    /** "uid\nsvrid" of the shares recorded by share.ashx. */
    private static final Set<String> shares = new HashSet<>();
    /** "path\nuser\nserver" of the invite awards claimed at fbreq/sendaward and fbreq/frdaward. */
    private static final Set<String> awards = new HashSet<>();

    static {
        reset();
    }

    private PassportServer() {
    }

    private static final class Account {
        final String uid;
        String name, password = "", device = "", xdUid, xdName;
        /** The Facebook id the account is linked to, or null; sign-in replies carry it as "facebookid". */
        Long facebookId;
        boolean guest;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private static final class XdUser {
        final String id, name, password;
        boolean needsCaptcha;

        XdUser(String id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    /** A request the server turns down: ret {@code code} with {@code msg}. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** JSON text put into a reply as it is. */
    private static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    private static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Binds 127.0.0.1:80 and :443 once; when another copy holds the ports, logs and returns. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "passport-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            HttpHandler handler = new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            };
            for (HttpServer server : new HttpServer[] { http, https }) {
                server.createContext("/", handler);
                server.setExecutor(pool);
                server.start();
            }
            log("listening on 127.0.0.1:80 and 127.0.0.1:443");
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            log("ports 80/443 taken (" + e.getMessage() + "): another copy serves");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the key store", e);
        }
        started = true;
    }

    /**
     * Forgets every account, session, friend list, XD user, share and claimed invite award, and restores
     * the knobs' defaults.
     */
    public static synchronized void reset() {
        updateCode = 0;
        thirdPay = 0;
        updateUrl = "";
        updateMsg = "";
        products = "";
        checks = "[]";
        notifications = "[]";
        showAd = json("ret", "99002", "url", "", "delay", 0);
        gameAd = json("ret", 0, "msg", "", "url", "");
        reply = "{}";
        inventory = "";
        inviteStatus = json("ret", 0, "cansend", true);
        share = json("ret", 0, "msg", "分享給好友", "feed_text", "一起來玩吧", "feed_url", "http://share.passport.example/feed");
        badSign = false;
        requests.clear();
        nextUid = 100001;
        nextXdId = 500001;
        byUid.clear();
        byName.clear();
        links.clear();
        sessions.clear();
        friends.clear();
        rewards.clear();
        xdUsers.clear();
        xdTokens.clear();
        lastRequests.clear();
        shares.clear();
        awards.clear();
    }

    /**
     * Makes an XD user of that name and password, as the game signs in through the XD server
     * (/users/loginService, then /api/xindong); returns an XD token (openid).
     */
    public static synchronized String addUser(String name, String password) {
        XdUser x = new XdUser(String.valueOf(nextXdId++), name, password);
        xdUsers.put(name, x);
        String token = randomHex();
        xdTokens.put(token, x);
        return token;
    }

    /** Ends every session, as the passport does when they expire: /api/init then answers an empty sid. */
    public static synchronized void expireSessions() {
        sessions.clear();
    }

    /** The code the captcha image for {@code identifier} shows: four digits. */
    public static String captchaCode(int identifier) {
        return String.format("%04d", Math.floorMod(identifier * 7919L + 4231, 10000));
    }

    /** The form (query and body) of the last request to {@code path}, or null when none came. */
    public static synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore names no key store");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance(new File(file), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String url = (ex instanceof HttpsExchange ? "https://" : "http://")
                + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        if (url.startsWith("http://api.passport.example")) {
            // the passport API is served over https only
            log(ex.getRequestMethod() + " " + url + " -> 403");
            ex.sendResponseHeaders(403, -1);
            ex.close();
            return;
        }
        try {
            Map<String, String> p = new HashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), p);
            readForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            Reply r;
            synchronized (PassportServer.class) {
                lastRequests.put(ex.getRequestURI().getPath(), p);
                r = route(ex, ex.getRequestURI().getPath(), p);
            }
            requests.add(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(200, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
            String shown = r.type.equals(JSON) ? new String(r.body, UTF_8) : r.type;
            log(ex.getRequestMethod() + " " + url + " -> " + (shown.length() > 300 ? shown.substring(0, 300) + "…" : shown));
        } catch (RuntimeException e) {
            log(ex.getRequestMethod() + " " + url + " -> 500 " + e);
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Reply route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/captcha") || path.endsWith(".png")) {
            int id = number(p.get("id"));
            ex.getResponseHeaders().add("Set-Cookie", "captcha_identifier=" + id + "; Path=/");
            return new Reply("image/png", captchaImage(captchaCode(id)));
        }
        if (path.startsWith("/app_defines/")) {
            return new Reply(JSON, inventory.getBytes(UTF_8));
        }
        String json = path.startsWith("/api/") ? api(path.substring(5), p) : answer(path, p);
        if (json != null) {
            return new Reply(JSON, json.getBytes(UTF_8));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        return new Reply(HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + host
                + "</title></head><body><p>" + host + path + "</p></body></html>").getBytes(UTF_8));
    }

    /** The JSON reply to a path outside /api/, or null for a page. */
    private static String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/users/loginService":
                return xdLogin(p);
            case "/users/registerService":
                return xdRegister(p);
            case "/opts/data.php":
                return json("ret", 0, "data", new Raw(json("notifications", new Raw(notifications))));
            case "/fbreq/status":
                return inviteStatus;
            case "/fbreq/sendaward":
                return award(path, p.getOrDefault("user", ""), p.getOrDefault("sid", ""));
            case "/fbreq/frdaward":
                return award(path, p.getOrDefault("user", ""), "");
            case "/interfaces/share.ashx":
                shares.add(p.getOrDefault("uid", "") + "\n" + p.getOrDefault("svrid", ""));
                return json("ret", 0, "msg", "OK");
            case "/interfaces/isshare.ashx":
                if (shares.contains(p.getOrDefault("uid", "") + "\n" + p.getOrDefault("svrid", ""))) {
                    return json("ret", SHARED, "msg", "今日已分享");
                }
                return share;
            case "/interfaces/re2.ashx":
                return reply;
            default:
                return path.startsWith("/games/ad/") ? gameAd : null;
        }
    }

    /** A claim of an invite award at {@code path}: the first one per user and server gets it. */
    private static String award(String path, String user, String server) {
        if (!awards.add(path + "\n" + user + "\n" + server)) {
            return json("ret", AWARD_TAKEN, "msg", "獎勵已領過");
        }
        return json("ret", 0, "msg", "OK");
    }

    /** The reply to /api/{@code name}, or null for the pages under /api/ (login, third). */
    private static String api(String name, Map<String, String> p) {
        boolean signIn = SIGN_INS.contains(name);
        try {
            if (p.containsKey("sig")) {
                checkSig(p);
            }
            if (signIn) {
                return signed(p, 0, "OK", signInAccount(name, p));
            }
            switch (name) {
                case "init":
                    return json("ret", 0, "update_code", updateCode, "update_url", updateUrl,
                            "update_msg", updateMsg, "thirdpay", thirdPay,
                            "sid", sessions.containsKey(p.getOrDefault("sid", "")) ? p.get("sid") : "",
                            "checks", new Raw(checks));
                case "guestbinding":
                    return bindLink(p, "fb", "fid");
                case "guestbindgoogle":
                    return bindLink(p, "google", "email");
                case "snsupdate":
                case "snsinvite": {
                    String list = need(p, "friends").trim();
                    if (!list.startsWith("[") || !list.endsWith("]")) {
                        throw new Refused(MISSING, "friends 不是 JSON 陣列");
                    }
                    friends.put(need(p, "uid"), list);
                    return json("ret", 0, "msg", "OK");
                }
                case "snsget":
                    return json("ret", 0, "friends", new Raw(friends.getOrDefault(need(p, "uid"), "[]")));
                case "snsTake": {
                    String friend = need(p, "friend_id"), uid = need(p, "uid");
                    Map<String, String> taken = rewards.get(uid);
                    if (taken == null) {
                        taken = new LinkedHashMap<>();
                        rewards.put(uid, taken);
                    }
                    taken.put(friend, json("friend_id", friend, "serverid", p.getOrDefault("serverid", "")));
                    return json("ret", 0, "msg", "OK");
                }
                case "snsrewards": {
                    Map<String, String> taken = rewards.get(need(p, "uid"));
                    return json("ret", 0, "rewards", new Raw("["
                            + (taken == null ? "" : String.join(",", taken.values())) + "]"));
                }
                case "showad":
                    return showAd;
                case "add":
                case "forget":
                    return json("ret", 0, "msg", "OK");
                default:
                    return null;
            }
        } catch (Refused r) {
            return signIn ? signed(p, r.code, r.getMessage(), null) : json("ret", r.code, "msg", r.getMessage());
        }
    }

    /** The account a sign-in request names, made on first use where the request says who it is. */
    private static Account signInAccount(String name, Map<String, String> p) throws Refused {
        switch (name) {
            case "reg": {
                String user = need(p, "username");
                if (byName.containsKey(user)) {
                    throw new Refused(NAME_TAKEN, "帳號已存在");
                }
                Account a = newAccount(user, false);
                a.password = need(p, "password");
                return a;
            }
            case "signin": {
                Account a = byName.get(need(p, "username"));
                if (a == null || a.password.isEmpty()) {
                    throw new Refused(NO_ACCOUNT, "帳號不存在");
                }
                if (!a.password.equals(p.get("password"))) {
                    throw new Refused(BAD_PASSWORD, "密碼錯誤");
                }
                return a;
            }
            case "guest": {
                Account a = links.get("guest:" + need(p, "device_id"));
                if (a == null || !a.guest) {
                    a = newAccount(null, true);
                    links.put("guest:" + p.get("device_id"), a);
                }
                return a;
            }
            case "device": {
                Account a = byUid.get(p.getOrDefault("uid", ""));
                if (a == null || !a.device.equals(need(p, "device_id"))) {
                    throw new Refused(NOT_SIGNED_IN, "請重新登入");
                }
                return a;
            }
            case "sid": {
                Account a = byUid.get(sessions.get(need(p, "sid")));
                if (a == null) {
                    throw new Refused(NOT_SIGNED_IN, "登入已失效，請重新登入");
                }
                return a;
            }
            case "xindong": {
                XdUser x = xdTokens.get(need(p, "openid"));
                if (x == null) {
                    throw new Refused(NOT_SIGNED_IN, "XD 登入已失效，請重新登入");
                }
                Account a = linked("xd", x.id);
                a.xdUid = x.id;
                a.xdName = x.name;
                return a;
            }
            case "fb":
                return linked("fb", need(p, "fbid"));
            case "google":
                return linked("google", need(p, "email"));
            case "qq":
                return linked("qq", need(p, "openid"));
            case "weixin":
                return linked("wx", need(p, "code"));
            case "guestbind":
            case "guestpwd": {
                Account a = account(p);
                String user = need(p, "username"), password = need(p, "password");
                if (!a.guest) {
                    throw new Refused(BOUND, "此帳號已綁定");
                }
                if (byName.containsKey(user)) {
                    throw new Refused(NAME_TAKEN, "帳號已存在");
                }
                byName.remove(a.name);
                byName.put(user, a);
                a.name = user;
                a.password = password;
                a.guest = false;
                return a;
            }
            case "bindfb":
                bindLink(p, "fb", "fbid");
                return account(p);
            default: // adexchange: the reply only confirms the account
                return account(p);
        }
    }

    /** Links kind:{@code p[key]} to the posted uid's account, which stops being a guest. */
    private static String bindLink(Map<String, String> p, String kind, String key) throws Refused {
        Account a = account(p);
        String id = need(p, key);
        if (id.equals("0")) {
            throw new Refused(MISSING, "缺少 " + key);
        }
        Account owner = links.putIfAbsent(kind + ":" + id, a);
        if (owner != null && owner != a) {
            throw new Refused(BOUND, "此帳號已綁定其他用戶");
        }
        a.guest = false;
        if (kind.equals("fb")) {
            linkFacebook(a, id);
        }
        return json("ret", 0, "msg", "綁定成功");
    }

    /** A sign-in reply signed for the request; {@code a} == null for a refusal. */
    private static String signed(Map<String, String> p, int ret, String msg, Account a) {
        String time = String.valueOf(System.currentTimeMillis() / 1000), code = String.valueOf(ret);
        String uid = a == null ? "" : a.uid, name = a == null ? "" : a.name;
        String pid = a == null || a.guest ? "" : a.uid, passport = name, tick = p.getOrDefault("time", "");
        String signing;
        switch (version(p)) {
            case "0":
                signing = time + code + uid + name;
                break;
            case "1":
                signing = tick + time + code + uid + name;
                break;
            default:
                signing = tick + time + code + uid + name + pid + passport;
                break;
        }
        List<Object> reply = new ArrayList<>();
        Collections.addAll(reply, "ret", ret, "msg", msg,
                "sign", md5(md5(signing) + SIGN_SALT + (badSign ? "x" : "")), "time", time);
        badSign = false;
        if (a != null) {
            String sid = randomHex();
            sessions.put(sid, a.uid);
            a.device = p.getOrDefault("device_id", "");
            Collections.addAll(reply, "uid", uid, "username", name, "sid", sid, "pid", pid, "passport", passport,
                    "thirdpay", thirdPay, "update_code", updateCode, "update_url", updateUrl, "update_msg", updateMsg);
            if (!products.isEmpty()) {
                Collections.addAll(reply, "products", products);
            }
            if (a.facebookId != null) {
                Collections.addAll(reply, "facebookid", a.facebookId);
            }
            if (a.xdUid != null) {
                Collections.addAll(reply, "xd_uid", a.xdUid, "xd_uname", a.xdName);
            }
        }
        return json(reply.toArray());
    }

    /** Throws unless {@code sig} is the app's signature of appid, time (and ver). */
    private static void checkSig(Map<String, String> p) throws Refused {
        String key = APP_KEYS.get(p.getOrDefault("appid", ""));
        if (key == null) {
            throw new Refused(BAD_SIG, "未知的 appid");
        }
        String ver = version(p), text = "appid=" + p.get("appid") + "&time=" + p.getOrDefault("time", "");
        String expected = ver.equals("0") ? hmac(key, URLEncoder.encode(text, UTF_8))
                : hmac(md5(md5(key) + SIG_SALT), URLEncoder.encode(text + "&ver=" + ver, UTF_8));
        if (!expected.equals(p.get("sig").replaceAll("\\s", ""))) {
            throw new Refused(BAD_SIG, "簽名錯誤");
        }
    }

    private static String xdLogin(Map<String, String> p) {
        XdUser x = xdUsers.get(p.getOrDefault("data[User][username]", ""));
        if (x == null) {
            return json("error", "用户不存在");
        }
        if (x.needsCaptcha && !captchaCode(number(p.get("captcha_identifier"))).equals(p.get("captcha"))) {
            return json("needCaptcha", true, "error", "验证码错误");
        }
        if (!x.password.equals(p.get("data[User][password]"))) {
            x.needsCaptcha = true;
            return json("error", "密碼錯誤");
        }
        x.needsCaptcha = false;
        return xdToken(x);
    }

    private static String xdRegister(Map<String, String> p) {
        String name = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return json("error", "用户名和密码不能为空");
        }
        if (!password.equals(p.get("confirm"))) {
            return json("error", "两次输入的密码不一致");
        }
        if (xdUsers.containsKey(name)) {
            return json("error", "用户名已存在");
        }
        XdUser x = new XdUser(String.valueOf(nextXdId++), name, password);
        xdUsers.put(name, x);
        return xdToken(x);
    }

    /** {"user": a new token}, which /api/xindong takes as openid. */
    private static String xdToken(XdUser x) {
        String token = randomHex();
        xdTokens.put(token, x);
        return json("user", token);
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static Account newAccount(String name, boolean guest) {
        Account a = new Account(String.valueOf(nextUid++));
        a.name = name != null ? name : "guest_" + a.uid;
        a.guest = guest;
        byUid.put(a.uid, a);
        byName.put(a.name, a);
        return a;
    }

    /** The account linked to kind:id, made (named kind_uid) on first use; an fb link remembers the id. */
    private static Account linked(String kind, String id) {
        Account a = links.get(kind + ":" + id);
        if (a == null) {
            a = newAccount(kind + "_" + nextUid, false);
            links.put(kind + ":" + id, a);
        }
        if (kind.equals("fb")) {
            linkFacebook(a, id);
        }
        return a;
    }

    /** Remembers the Facebook id {@code a} is linked to (decimal digits, sent back as a JSON number). */
    private static void linkFacebook(Account a, String id) {
        try {
            a.facebookId = Long.valueOf(id);
        } catch (NumberFormatException e) {
            // not a number: sign-in replies leave facebookid out, as the client then has none
        }
    }

    private static Account account(Map<String, String> p) throws Refused {
        Account a = byUid.get(need(p, "uid"));
        if (a == null) {
            throw new Refused(NO_ACCOUNT, "帳號不存在");
        }
        return a;
    }

    private static String need(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Refused(MISSING, "缺少參數 " + key);
        }
        return v;
    }

    /** The protocol version a request names: "0" when it sends none. */
    private static String version(Map<String, String> p) {
        String ver = p.getOrDefault("ver", "");
        return ver.isEmpty() ? "0" : ver;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds the pairs of a form-encoded text (a query or a body) to {@code p}, decoded once. */
    private static void readForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (!key.isEmpty()) {
                p.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** A JSON object of key/value pairs: String values are quoted, Raw ones go in as they are. */
    private static String json(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            b.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':');
            if (v instanceof String) {
                b.append(quote((String) v));
            } else if (v instanceof Raw) {
                b.append(((Raw) v).text);
            } else {
                b.append(String.valueOf(v));
            }
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"':
                case '\\':
                    b.append('\\').append(c);
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                default:
                    b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                    break;
            }
        }
        return b.append('"').toString();
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of HmacSHA1(key, text). */
    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG showing {@code code} (digits) in 3x5 glyphs scaled 4 times. */
    private static byte[] captchaImage(String code) throws IOException {
        int scale = 4, width = (code.length() * 4 + 1) * scale, height = 7 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int col = x / scale - 1, row = y / scale - 1, digit = col / 4;
                boolean ink = col >= 0 && row >= 0 && row < 5 && col % 4 < 3 && digit < code.length()
                        && (GLYPHS[code.charAt(digit) - '0'] >> (14 - row * 3 - col % 4) & 1) == 1;
                image.setRGB(x, y, ink ? 0x203060 : 0xF0F0E0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("PassportServer: " + line);
    }
}
