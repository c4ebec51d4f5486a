package com.welvavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK maker's account server and pay server, for tests and local runs only.
 * One loopback HTTP server answers the paths of LoginUri and PayUri (point both setTestUrl calls and
 * LoginUri.URI_USER_INFO at {@link #baseUrl()}). Accounts, coupons, gifts, notices and texts come from
 * stubs/server/data.json; every change (tokens, passwords, phones, real-name records, locked coupons,
 * orders) lives in memory. SMS codes and captcha texts are printed to System.out instead of being sent.
 * It never takes money: order queries answer unpaid and free pay fails, unless a test calls setPaid(true).
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final long SMS_TTL = 10 * 60 * 1000L, FIND_TTL = 30 * 60 * 1000L;
    private static final SecureRandom RND = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>(), identifyTokens = new HashMap<>();
    private final Map<String, JsonObject> sms = new HashMap<>(), finds = new HashMap<>(), orders = new LinkedHashMap<>();
    private final Map<String, Long> verifiedPhones = new HashMap<>();
    private final Map<Long, List<Long>> readMsgs = new HashMap<>();
    private long nextUid;
    private boolean paid;

    /** Online-time rows ("uid,start,end"), heartbeats ("uid@millis") and role data reports, in arrival order. */
    public final List<String> onlineTimes = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> heartbeats = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Order numbers of the order queries, in arrival order. */
    public final List<String> orderQueries = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(File dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("pwdMd5", s(a, "password").isEmpty() ? "" : md5(s(a, "password")));
            nextUid = Math.max(nextUid, n(a, "uid") + 1);
            accounts.add(a);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StubServer start() throws IOException {
        return start(new File("stubs/server/data.json"));
    }

    public static StubServer start(File dataFile) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(dataFile);
        s.http.start();
        log("started at " + s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test-only switch: true makes order queries and free pay answer paid. Nothing outside tests may call it. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Last SMS code made for a phone (login, bind or find-password), or null. */
    public synchronized String smsCode(String phone) {
        JsonObject c = sms.get(phone);
        return c == null ? null : s(c, "code");
    }

    /** Captcha text of a find-password session, or null. */
    public synchronized String captcha(String procId) {
        JsonObject f = finds.get(procId);
        return f == null ? null : s(f, "captcha");
    }

    /** Test-only: adds a system message for one uid (0 = every account). */
    public synchronized void addSysMsg(long uid, String title) {
        JsonArray all = data.getAsJsonArray("sysMsgs");
        all.add(put(new JsonObject(), "id", 1000 + all.size(), "uid", uid, "title", title, "content", title, "createTime", 1738000000));
    }

    /** Coupons now locked by an unpaid order: couponId to order number. */
    public synchronized Map<Long, String> lockedCoupons() {
        Map<Long, String> m = new LinkedHashMap<>();
        for (JsonObject a : accounts) for (JsonElement c : arr(a, "coupons")) {
            if (!s((JsonObject) c, "lockedBy").isEmpty()) m.put(n((JsonObject) c, "couponId"), s((JsonObject) c, "lockedBy"));
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(readAll(in), StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath();
            log(ex.getRequestMethod() + " " + path + " " + p);
            Object reply;
            synchronized (this) {
                reply = route(path, p);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = GSON.toJson((JsonElement) reply);
                log("  -> " + json);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and form body are merged; the first non-empty value of a key wins. */
    private static void parse(String raw, Map<String, String> p) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            if (!p.containsKey(k) || p.get(k).isEmpty()) p.put(k, v);
        }
    }

    private Object route(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/captcha/")) return captchaPng(path.substring(9).replace(".png", ""));
        if (path.startsWith("/avatar/")) return avatarPng(path.substring(8).replace(".png", ""));
        switch (path) {
            case "/account/login/2.4": return login(p);
            case "/account/auto/login/2.4": return autoLogin(p);
            case "/account/token/verify/2.0": return verify(p);
            case "/account/logout/2.4": return tokens.remove(get(p, "token")) != null ? ok() : fail(104, "登录已失效");
            case "/account/password/change/2.0": return changePwd(p);
            case "/online/check/2.4": return heartbeat(p);
            case "/account/forgotpassword/patcha/2.0": return findPatcha(p);
            case "/account/forgotpassword/2.0": return findAccount(p);
            case "/account/forgotpassword/send/phone/2.0": return findSend(p);
            case "/account/forgotpassword/verify/phone/2.0": return findVerify(p);
            case "/account/forgotpassword/reset/2.0": return findReset(p);
            case "/account/profile/2.3": return profile(p);
            case "/user/coupon/2.3": return myCoupons(p);
            case "/user/privilege/2.3": return privilege(p);
            case "/account/realname/query/2.3": return realnameQuery(p);
            case "/account/realname/auth/2.3": return realnameAuth(p);
            case "/stat/online/time/2.0": return statOnline(p);
            case "/rebates/status/2.0": return put(ok(), "enabled", n(data, "rebateEnabled"));
            case "/vcode/send/2.3": return vcodeSend(p);
            case "/vcode/verify/2.3": return vcodeVerify(p);
            case "/account/phone/bind/2.3": return bindPhone(p);
            case "/account/setPassword/2.3": return setPassword(p);
            case "/gift/list/2.0": return giftList(p);
            case "/gift/code/list/2.0": return giftCodes(p);
            case "/gift/code/get/2.0": return giftGet(p);
            case "/contacts/brief/2.0": return put(ok(), "text", s(data, "contact"));
            case "/notice/list/2.0": return notices(p);
            case "/msg/sys/list/2.0": return sysMsgs(p);
            case "/msg/count/2.0": return msgCount(p);
            case "/alert/2.0": return put(ok(), "title", s(obj(data, "bulletin"), "title"), "content", s(obj(data, "bulletin"), "content"));
            case "/marquee/list/2.0": return marquee();
            case "/user/data/role/2.0": return roleData(p);
            case "/user/info/ANDROID/2.0": return userInfo(p);
            case "/rebates/index/2.0": return rebatePage(p);
            case "/customer/service/2.4": return html("联系客服", "<p>" + esc(s(data, "customerService")) + "</p>");
            case "/online/notice": return noticePage();
            case "/payment/channels/3.1": return channels(p);
            case "/alipay/sign/3.0":
            case "/alipay/sign/3.1": return sign(p);
            case "/wxpay/sign/3.0": return wxPage(p);
            case "/free/sign/3.1": return freePay(p);
            case "/order/query/2.1": return orderQuery(p);
            case "/order/cancel/3.0": return cancel(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts and login

    private JsonObject login(Map<String, String> p) {
        String account = get(p, "account");
        JsonObject a = byName(account);
        if ("1".equals(get(p, "login_type"))) {
            if (!checkSms(account, "1", get(p, "vcode"))) return fail(102, "验证码错误或已过期");
            if (a == null) a = register(account);
        } else if (a == null || s(a, "pwdMd5").isEmpty() || !s(a, "pwdMd5").equalsIgnoreCase(get(p, "password"))) {
            return fail(101, "账号或密码错误");
        }
        JsonObject refused = refuseMinor(a);
        if (refused != null) return refused;
        String token = newToken();
        tokens.put(token, n(a, "uid"));
        return session(a, token);
    }

    private JsonObject autoLogin(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        JsonObject refused = refuseMinor(a);
        return refused != null ? refused : session(a, get(p, "token"));
    }

    private JsonObject refuseMinor(JsonObject a) {
        JsonObject rule = minorRule(a);
        if (rule == null || rule.get("login").getAsBoolean()) return null;
        String it = newToken();
        identifyTokens.put(it, n(a, "uid"));
        return put(fail(108, s(rule, "msg")), "identifyToken", it);
    }

    private JsonObject session(JsonObject a, String token) {
        JsonObject u = put(new JsonObject(), "uid", n(a, "uid"), "number", a.has("number") ? n(a, "number") : n(a, "uid"),
                "email", s(a, "email"), "phone", s(a, "phone"), "vipLevel", n(a, "vipLevel"),
                "needSetPassword", s(a, "pwdMd5").isEmpty() ? 1 : 0);
        return put(ok(), "token", token, "realnameAuthed", hasRealname(a) ? 1 : 0, "bindSuggest", s(a, "phone").isEmpty() ? 1 : 0,
                "identifyToken", "", "user", u);
    }

    private JsonObject register(String phone) {
        long uid = nextUid++;
        JsonObject a = put(new JsonObject(), "uid", uid, "account", phone, "phone", phone, "nickName", "玩家" + uid, "level", 1,
                "pwdMd5", "", "realname", JsonNull.INSTANCE, "coupons", new JsonArray());
        accounts.add(a);
        log("registered uid " + a.get("uid") + " for phone " + phone);
        return a;
    }

    private JsonObject verify(Map<String, String> p) {
        JsonObject a = user(p);
        return a != null && String.valueOf(n(a, "uid")).equals(get(p, "uid")) ? ok() : fail(104, "登录已失效，请重新登录");
    }

    private JsonObject changePwd(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        if (!s(a, "pwdMd5").equalsIgnoreCase(get(p, "cur_passwd"))) return fail(105, "原密码错误");
        return setPwd(a, get(p, "new_passwd"));
    }

    private JsonObject setPassword(Map<String, String> p) {
        JsonObject a = user(p);
        return a == null ? fail(104, "登录已失效，请重新登录") : setPwd(a, get(p, "new_passwd"));
    }

    /** Stores an MD5 hex as sent; any other text is taken as a plain password. */
    private static JsonObject setPwd(JsonObject a, String pwd) {
        if (pwd.isEmpty()) return fail(105, "新密码不能为空");
        a.addProperty("pwdMd5", pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : md5(pwd));
        return ok();
    }

    private JsonObject heartbeat(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        heartbeats.add(n(a, "uid") + "@" + System.currentTimeMillis());
        log("heartbeat uid " + n(a, "uid"));
        return ok();
    }

    private JsonObject statOnline(Map<String, String> p) {
        String[] rows = get(p, "data").split("\\$");
        for (String row : rows) if (!row.matches("\\d+,\\d+,\\d+")) return fail(1, "数据格式错误");
        Collections.addAll(onlineTimes, rows);
        log("online time from " + get(p, "device_model") + ": " + get(p, "data"));
        return ok();
    }

    private JsonObject roleData(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        Map<String, String> role = new LinkedHashMap<>();
        role.put("uid", String.valueOf(n(a, "uid")));
        for (String k : new String[]{"role_id", "role_name", "role_level", "zone_id", "zone_name"}) role.put(k, get(p, k));
        roles.add(role);
        log("role data " + role);
        return ok();
    }

    // ---------------------------------------------------------------- SMS, binding, real name

    private JsonObject vcodeSend(Map<String, String> p) {
        String phone = get(p, "phone"), type = get(p, "bussiness_type");
        if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式错误");
        if ("3".equals(type) && byName(phone) != null) return fail(1, "该手机号已绑定其他账号");
        makeSms(phone, type);
        return put(ok(), "isSend", 1, "countTime", 60000, "sendType", 0);
    }

    private void makeSms(String phone, String type) {
        JsonObject c = put(new JsonObject(), "code", String.format("%06d", RND.nextInt(1000000)), "type", type,
                "time", System.currentTimeMillis());
        sms.put(phone, c);
        log("SMS to " + phone + " (type " + type + "): code " + s(c, "code"));
    }

    private boolean checkSms(String phone, String type, String code) {
        JsonObject c = sms.get(phone);
        if (c == null || !s(c, "type").equals(type) || !s(c, "code").equals(code)
                || System.currentTimeMillis() - n(c, "time") > SMS_TTL) return false;
        sms.remove(phone);
        return true;
    }

    private JsonObject vcodeVerify(Map<String, String> p) {
        if (!checkSms(get(p, "phone"), get(p, "bussiness_type"), get(p, "vcode"))) return fail(102, "验证码错误或已过期");
        verifiedPhones.put(get(p, "phone"), System.currentTimeMillis());
        return ok();
    }

    private JsonObject bindPhone(Map<String, String> p) {
        JsonObject a = user(p);
        String phone = get(p, "phone");
        if (a == null) return fail(104, "登录已失效，请重新登录");
        Long at = verifiedPhones.remove(phone);
        if (at == null || System.currentTimeMillis() - at > SMS_TTL) return fail(102, "请先验证手机号");
        if (byName(phone) != null) return fail(1, "该手机号已绑定其他账号");
        a.addProperty("phone", phone);
        return ok();
    }

    private JsonObject realnameAuth(Map<String, String> p) {
        String token = get(p, "token");
        Long uid = tokens.containsKey(token) ? tokens.get(token) : identifyTokens.get(token);
        JsonObject a = uid == null ? null : byUid(uid);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        String name = get(p, "full_name"), id = get(p, "id_card_no");
        int age = ageOf(id);
        if (name.isEmpty() || age < 0) return fail(1, "姓名或身份证号码有误");
        a.add("realname", put(new JsonObject(), "fullName", name, "idCard", id, "age", age));
        identifyTokens.remove(token);
        log("real name of uid " + n(a, "uid") + ": " + name + ", age " + age);
        return put(ok(), "email", s(a, "email"), "phone", s(a, "phone"));
    }

    private static int ageOf(String id) {
        String birth = id.matches("\\d{17}[\\dXx]") ? id.substring(6, 14) : id.matches("\\d{15}") ? "19" + id.substring(6, 12) : null;
        try {
            return birth == null ? -1 : Period.between(LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private JsonObject realnameQuery(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        int rn = hasRealname(a) ? 1 : 0;
        return put(ok(), "age", rn * n(obj(a, "realname"), "age"), "verifyStatus", rn, "idType", rn);
    }

    // ---------------------------------------------------------------- find password

    private JsonObject findPatcha(Map<String, String> p) {
        JsonObject f = finds.get(get(p, "proc_id"));
        if (f == null || expired(f)) {
            f = put(new JsonObject(), "proc_id", newToken(), "time", System.currentTimeMillis());
            finds.put(s(f, "proc_id"), f);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXY3456789".charAt(RND.nextInt(30)));
        f.addProperty("captcha", sb.toString());
        log("captcha of " + s(f, "proc_id") + ": " + sb);
        return put(ok(), "proc_id", s(f, "proc_id"), "url", baseUrl() + "/captcha/" + s(f, "proc_id") + ".png?v=" + RND.nextInt(100000));
    }

    private boolean expired(JsonObject f) {
        return System.currentTimeMillis() - n(f, "time") > FIND_TTL;
    }

    private JsonObject findSession(Map<String, String> p) {
        JsonObject f = finds.get(get(p, "proc_id"));
        return f == null || expired(f) ? null : f;
    }

    private JsonObject findAccount(Map<String, String> p) {
        JsonObject f = findSession(p);
        if (f == null) return fail(1200, "会话已失效，请重试");
        if (!s(f, "captcha").equalsIgnoreCase(get(p, "patcha"))) return fail(1, "图形验证码错误");
        JsonObject a = byName(get(p, "account"));
        if (a == null) return fail(1, "账号不存在");
        if (s(a, "phone").isEmpty()) return fail(1, "该账号未绑定手机，无法找回密码");
        f.addProperty("uid", n(a, "uid"));
        String phone = s(a, "phone");
        return put(ok(), "id", n(a, "uid"), "phone", phone.substring(0, 3) + "****" + phone.substring(7), "email", s(a, "email"),
                "proc_id", s(f, "proc_id"), "url", "");
    }

    private JsonObject findSend(Map<String, String> p) {
        JsonObject f = findSession(p);
        if (f == null || !f.has("uid")) return fail(1200, "会话已失效，请重试");
        makeSms(s(byUid(n(f, "uid")), "phone"), "find");
        return put(ok(), "proc_id", s(f, "proc_id"));
    }

    private JsonObject findVerify(Map<String, String> p) {
        JsonObject f = findSession(p);
        if (f == null || !f.has("uid")) return fail(1200, "会话已失效，请重试");
        if (!checkSms(s(byUid(n(f, "uid")), "phone"), "find", get(p, "vcode"))) return fail(102, "验证码错误或已过期");
        f.addProperty("verified", true);
        return put(ok(), "proc_id", s(f, "proc_id"));
    }

    private JsonObject findReset(Map<String, String> p) {
        JsonObject f = findSession(p);
        if (f == null || !f.has("verified")) return fail(1200, "会话已失效，请重试");
        JsonObject r = setPwd(byUid(n(f, "uid")), get(p, "new_passwd"));
        if (r.get("status").getAsInt() == 1) finds.remove(s(f, "proc_id"));
        return r;
    }

    private byte[] captchaPng(String procId) throws IOException {
        JsonObject f = finds.get(procId);
        return f == null ? null : textPng(s(f, "captcha"));
    }

    /** The avatar: the account's uid drawn on a plain image. */
    private byte[] avatarPng(String uid) throws IOException {
        return byUid(num(uid)) == null ? null : textPng(uid);
    }

    private byte[] textPng(String text) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- float window data

    private JsonObject profile(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        return put(ok(), "id", n(a, "uid"), "phone", s(a, "phone"), "avatar", baseUrl() + "/avatar/" + n(a, "uid") + ".png", "nickName", s(a, "nickName"),
                "hasRealName", hasRealname(a), "level", n(a, "level"), "growth", n(a, "growth"));
    }

    private JsonObject myCoupons(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return put(fail(104, "登录已失效，请重新登录"), "couponList", new JsonArray());
        JsonArray all = new JsonArray();
        for (JsonElement c : arr(a, "coupons")) all.add(coupon((JsonObject) c, Double.MAX_VALUE));
        return page(all, p, "couponList");
    }

    private JsonObject privilege(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        return put(ok(), "level", n(a, "vipLevel"), "growth", n(a, "growth"), "privilegeLevels", data.get("privilegeLevels"));
    }

    private JsonObject giftList(Map<String, String> p) {
        JsonObject a = user(p);
        JsonArray list = new JsonArray();
        long maxId = 0;
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            JsonObject g = (JsonObject) e;
            list.add(put(new JsonObject(), "id", n(g, "id"), "apkId", apkId(p), "title", s(g, "title"), "detail", s(g, "detail"),
                    "notice", s(g, "notice"), "remain", arr(g, "codes").size(),
                    "isGet", a != null && claims(g).has(String.valueOf(n(a, "uid"))) ? 1 : 0, "emptyTips", 0));
            maxId = Math.max(maxId, n(g, "id"));
        }
        return put(ok(), "more", 0, "start", list.size(), "list", list, "emptyTips", "暂无可领取的礼包", "maxId", maxId);
    }

    private static JsonObject claims(JsonObject gift) {
        if (!gift.has("claimed")) gift.add("claimed", new JsonObject());
        return gift.getAsJsonObject("claimed");
    }

    private JsonObject giftGet(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            JsonObject g = (JsonObject) e;
            if (!String.valueOf(n(g, "id")).equals(get(p, "gift_id"))) continue;
            String uid = String.valueOf(n(a, "uid"));
            if (claims(g).has(uid)) return fail(1, "您已领取过该礼包");
            if (arr(g, "codes").size() == 0) return fail(1, "礼包已领完");
            String code = arr(g, "codes").remove(0).getAsString();
            claims(g).addProperty(uid, code);
            log("gift " + n(g, "id") + " code " + code + " to uid " + uid);
            return put(ok(), "codenum", code);
        }
        return fail(1, "礼包不存在");
    }

    private JsonObject giftCodes(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return put(fail(104, "登录已失效，请重新登录"), "list", new JsonArray());
        JsonArray all = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            JsonObject g = (JsonObject) e;
            String uid = String.valueOf(n(a, "uid"));
            if (!claims(g).has(uid)) continue;
            all.add(put(new JsonObject(), "title", s(g, "title"), "codenum", s(claims(g), uid), "detail", s(g, "detail"),
                    "notice", s(g, "notice")));
        }
        return page(all, p, "list");
    }

    private JsonObject notices(Map<String, String> p) {
        JsonArray all = new JsonArray();
        long[] max = new long[4];
        for (JsonElement e : data.getAsJsonArray("notices")) {
            JsonObject b = noticeBean((JsonObject) e, p);
            int type = (int) n(b, "type");
            if (type >= 1 && type <= 3) max[type] = Math.max(max[type], n(b, "id"));
            all.add(b);
        }
        return put(page(all, p, "list"), "globalMaxNoticeId", max[1], "agentMaxNoticeId", max[2], "gameMaxNoticeId", max[3]);
    }

    private static JsonObject noticeBean(JsonObject n, Map<String, String> p) {
        return put(new JsonObject(), "type", n.has("type") ? n(n, "type") : 1, "id", n(n, "id"), "apkId", apkId(p),
                "content", s(n, "content"), "title", s(n, "title"),
                "updateTime", n.has("updateTime") ? n(n, "updateTime") : n(n, "createTime"), "createTime", n(n, "createTime"),
                "seq", n.has("seq") ? n(n, "seq") : n(n, "id"));
    }

    private static int apkId(Map<String, String> p) {
        return get(p, "apk_id").matches("\\d{1,9}") ? Integer.parseInt(get(p, "apk_id")) : 0;
    }

    private List<JsonObject> msgsOf(JsonObject a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sysMsgs")) {
            long uid = n((JsonObject) e, "uid");
            if (uid == 0 || uid == n(a, "uid")) l.add((JsonObject) e);
        }
        return l;
    }

    private JsonObject sysMsgs(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return put(fail(104, "登录已失效，请重新登录"), "list", new JsonArray());
        JsonArray all = new JsonArray();
        List<Long> read = readMsgs.computeIfAbsent(n(a, "uid"), k -> new ArrayList<Long>());
        for (JsonObject m : msgsOf(a)) {
            all.add(noticeBean(m, p));
            if (num(get(p, "start")) == 0 && !read.contains(n(m, "id"))) read.add(n(m, "id"));
        }
        return page(all, p, "list");
    }

    private JsonObject msgCount(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        int unread = 0;
        List<Long> read = readMsgs.get(n(a, "uid"));
        for (JsonObject m : msgsOf(a)) if (read == null || !read.contains(n(m, "id"))) unread++;
        return put(ok(), "sysMsgCount", unread);
    }

    private JsonObject marquee() {
        JsonObject m = obj(data, "marquee");
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : arr(m, "list")) {
            JsonObject src = (JsonObject) e;
            list.add(put(new JsonObject(), "speed", n(src, "speed"), "beginTime", 0, "endTime", now + n(src, "hours") * 3600000L,
                    "id", n(src, "id"), "content", s(src, "content"), "count", n(src, "count")));
        }
        return put(ok(), "more", 0, "start", list.size(), "interval", n(m, "interval"), "list", list);
    }

    /** No envelope: the client binds the whole reply to UserDetailInfo. */
    private JsonObject userInfo(Map<String, String> p) {
        JsonObject a = byUid(num(get(p, "user_id")));
        if (a == null) return null;
        return put(new JsonObject(), "userID", n(a, "uid"), "age", hasRealname(a) ? n(obj(a, "realname"), "age") : 0, "avatar", baseUrl() + "/avatar/" + n(a, "uid") + ".png",
                "nick", s(a, "nickName"), "level", n(a, "level"), "exp", n(a, "growth"), "photos", new JsonArray(),
                "medalList", new JsonArray(), "contact", s(a, "email"));
    }

    // ---------------------------------------------------------------- pages

    private String rebatePage(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return html("充值返利", "<p>请先登录后查看返利。</p>");
        double sum = 0;
        for (JsonObject o : orders.values()) if (n(o, "uid") == n(a, "uid") && "paid".equals(s(o, "state"))) sum += d(o, "payAmount");
        return html("充值返利", "<p>账号：" + esc(s(a, "account")) + "</p><p>累计充值：" + sum + " 元</p><p>暂无可领取的返利。</p>");
    }

    private String noticePage() {
        StringBuilder sb = new StringBuilder("<ul>");
        for (JsonElement e : data.getAsJsonArray("minorRules")) sb.append("<li>").append(esc(s((JsonObject) e, "msg"))).append("</li>");
        return html("关于防止未成年人沉迷网络游戏的通知", sb.append("</ul>").toString());
    }

    private String wxPage(Map<String, String> p) {
        JsonObject err = placeOrder(p, false);
        if (err != null) return html("微信支付", "<p>下单失败：" + esc(s(err, "msg")) + "</p>");
        return html("微信支付", "<p>订单号：" + esc(get(p, "out_order_no")) + "</p><p>应付金额：" + esc(get(p, "pay_amount"))
                + " 元</p><p>这是测试服务器，不会发起真实付款。请返回查看支付结果。</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- pay

    private JsonObject channels(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        double total = amount(get(p, "total_amount"));
        if (total <= 0) return fail(301, "订单金额错误");
        JsonObject rule = minorRule(a);
        double vip = vipDecrease(a, total), app = appDecrease(total);
        JsonObject r = put(ok(), "realnameRequired", data.get("payNeedsRealName").getAsBoolean() && !hasRealname(a) ? 1 : 0,
                "alertMsg", rule == null ? "" : s(rule, "msg"),
                "canPay", rule == null || rule.get("pay").getAsBoolean() ? 0 : 1, // 0 = may pay
                "reauthEnabled", 0, "totalAmount", total,
                "hasDiscount", vip > 0 ? 1 : 0, "discountTitle", vip > 0 ? "VIP" + n(a, "vipLevel") + "专享折扣" : "", "discountDecrease", vip,
                "hasAppDiscount", app > 0 ? 1 : 0, "appDiscountTitle", app > 0 ? s(obj(data, "appDiscount"), "title") : "",
                "appDiscountDecrease", app);
        JsonArray coupons = new JsonArray();
        long best = 0, bestDecrease = 0;
        for (JsonElement e : arr(a, "coupons")) {
            JsonObject c = coupon((JsonObject) e, total);
            coupons.add(c);
            if (n(c, "status") == 1 && n(c, "decrease") > bestDecrease) {
                best = n(c, "couponId");
                bestDecrease = n(c, "decrease");
            }
        }
        put(r, "defaultCouponId", best, "couponList", coupons);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = (JsonObject) e;
            if (d(ch, "maxAmount") > 0 && total > d(ch, "maxAmount")) continue;
            list.add(put(new JsonObject(), "status", 1, "code", s(ch, "code"), "title", s(ch, "title")));
        }
        return put(r, "list", list);
    }

    private JsonObject coupon(JsonObject c, double total) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"couponId", "title", "detail", "decrease", "doorsill", "disableXYDiscount"}) r.add(k, c.get(k));
        r.addProperty("status", usable(c, total, null) ? 1 : 0);
        return r;
    }

    private static boolean usable(JsonObject c, double total, String orderNo) {
        String lock = s(c, "lockedBy");
        return !c.has("used") && (lock.isEmpty() || lock.equals(orderNo)) && n(c, "doorsill") <= total && n(c, "decrease") <= total;
    }

    private double vipDecrease(JsonObject a, double total) {
        JsonElement rate = obj(data, "vipRates").get(String.valueOf(n(a, "vipLevel")));
        return rate == null ? 0 : round(total * rate.getAsDouble());
    }

    private double appDecrease(double total) {
        JsonObject ad = obj(data, "appDiscount");
        return total >= d(ad, "doorsill") ? d(ad, "decrease") : 0;
    }

    /** Checks an order against the user's state and records it; returns a failure envelope or null. */
    private JsonObject placeOrder(Map<String, String> p, boolean free) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        String orderNo = get(p, "out_order_no");
        double total = amount(get(p, "total_amount"));
        if (orderNo.isEmpty() || total <= 0) return fail(301, "订单信息错误");
        JsonObject old = orders.get(orderNo);
        if (old != null && "paid".equals(s(old, "state"))) return fail(100, "订单已支付");
        if (data.get("payNeedsRealName").getAsBoolean() && !hasRealname(a)) return fail(404, "必须实名认证后才能支付");
        JsonObject rule = minorRule(a);
        if (rule != null && !rule.get("pay").getAsBoolean()) return fail(100, s(rule, "msg"));
        long couponId = num(get(p, "couponId"));
        JsonObject coupon = null;
        for (JsonElement e : arr(a, "coupons")) if (n((JsonObject) e, "couponId") == couponId) coupon = (JsonObject) e;
        if (couponId != 0 && (coupon == null || !usable(coupon, total, orderNo))) return fail(100, "优惠券不可用");
        // a coupon that covers the total, with the discounts or alone, leaves 0 to pay
        double expect = Math.max(0, total - appDecrease(total) - (coupon == null ? 0 : n(coupon, "decrease"))
                - (coupon != null && n(coupon, "disableXYDiscount") == 1 ? 0 : vipDecrease(a, total)));
        if (Math.abs(amount(get(p, "pay_amount")) - expect) > 0.01) return fail(100, "支付金额校验失败");
        if (free && expect != 0) return fail(100, "优惠券不足以抵扣订单金额");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"out_order_no", "subject", "body", "payment_channel", "notify_url", "extra_param"}) o.addProperty(k, get(p, k));
        put(o, "uid", n(a, "uid"), "totalAmount", total, "payAmount", round(expect), "couponId", couponId, "state", "unpaid");
        orders.put(orderNo, o);
        if (coupon != null && !free) coupon.addProperty("lockedBy", orderNo);
        log("order " + o);
        return null;
    }

    private JsonObject sign(Map<String, String> p) throws IOException {
        JsonObject err = placeOrder(p, false);
        if (err != null) return err;
        JsonObject o = orders.get(get(p, "out_order_no"));
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"out_order_no", "subject", "body", "payment_channel", "notify_url"}) {
            sb.append(k).append('=').append(URLEncoder.encode(s(o, k), "UTF-8")).append('&');
        }
        sb.append("pay_amount=").append(s(o, "payAmount")).append("&coupon_id=").append(s(o, "couponId")).append("&sign_type=STUB");
        return put(ok(), "sign", sb.toString(), "payUrl", "");
    }

    private JsonObject freePay(Map<String, String> p) {
        JsonObject err = placeOrder(p, true);
        if (err != null) return err;
        JsonObject o = orders.get(get(p, "out_order_no"));
        if (!paid) {
            o.addProperty("state", "failed");
            return fail(402, "支付失败");
        }
        markPaid(o);
        return ok();
    }

    private JsonObject orderQuery(Map<String, String> p) {
        orderQueries.add(get(p, "out_order_no"));
        JsonObject o = orders.get(get(p, "out_order_no"));
        if (o != null && paid && "unpaid".equals(s(o, "state"))) markPaid(o);
        return o != null && "paid".equals(s(o, "state")) ? envelope(1, 1, "已支付") : envelope(1, 2, "未支付");
    }

    private void markPaid(JsonObject o) {
        o.addProperty("state", "paid");
        JsonObject c = findCoupon(n(o, "uid"), n(o, "couponId"));
        if (c != null) {
            c.remove("lockedBy");
            c.addProperty("used", true);
        }
        log("order " + s(o, "out_order_no") + " paid");
    }

    private JsonObject findCoupon(long uid, long couponId) {
        JsonObject a = byUid(uid);
        if (a != null) for (JsonElement e : arr(a, "coupons")) if (n((JsonObject) e, "couponId") == couponId) return (JsonObject) e;
        return null;
    }

    /** The order number arrives encrypted, so this cancels every unpaid order of the user and unlocks its coupon. */
    private JsonObject cancel(Map<String, String> p) {
        JsonObject a = user(p);
        if (a == null) return fail(104, "登录已失效，请重新登录");
        int unlocked = 0;
        for (JsonObject o : orders.values()) {
            if (n(o, "uid") != n(a, "uid") || !"unpaid".equals(s(o, "state"))) continue;
            o.addProperty("state", "cancelled");
            JsonObject c = findCoupon(n(a, "uid"), n(o, "couponId"));
            if (c != null && s(o, "out_order_no").equals(s(c, "lockedBy"))) {
                c.remove("lockedBy");
                unlocked++;
            }
        }
        log("cancel for uid " + n(a, "uid") + ": " + unlocked + " coupon(s) unlocked");
        return put(ok(), "unlocked", unlocked);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject user(Map<String, String> p) {
        Long uid = tokens.get(get(p, "token"));
        return uid == null ? null : byUid(uid);
    }

    private JsonObject byUid(long uid) {
        for (JsonObject a : accounts) if (n(a, "uid") == uid) return a;
        return null;
    }

    /** Account name or bound phone. */
    private JsonObject byName(String name) {
        if (name.isEmpty()) return null;
        for (JsonObject a : accounts) if (name.equals(s(a, "account")) || name.equals(s(a, "phone"))) return a;
        return null;
    }

    private static boolean hasRealname(JsonObject a) {
        return a.has("realname") && a.get("realname").isJsonObject();
    }

    /** The first rule whose maxAge is above the user's verified age, or null for adults and unverified users. */
    private JsonObject minorRule(JsonObject a) {
        if (!hasRealname(a)) return null;
        long age = n(obj(a, "realname"), "age");
        for (JsonElement e : data.getAsJsonArray("minorRules")) if (age < n((JsonObject) e, "maxAge")) return (JsonObject) e;
        return null;
    }

    /** start/count paging; the reply's start is the next offset and more tells whether anything is left. */
    private static JsonObject page(JsonArray all, Map<String, String> p, String key) {
        int start = (int) Math.max(0, num(get(p, "start"))), count = (int) num(get(p, "count"));
        if (count <= 0) count = 20;
        JsonArray part = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) part.add(all.get(i));
        return put(ok(), "start", start + count, "more", start + count < all.size() ? 1 : 0, key, part);
    }

    private static JsonObject ok() {
        return envelope(1, 0, "");
    }

    private static JsonObject fail(int code, String msg) {
        return envelope(0, code, msg);
    }

    private static JsonObject envelope(int status, int code, String msg) {
        return put(new JsonObject(), "status", status, "code", code, "msg", msg);
    }

    /** Adds key/value pairs: JSON elements as they are, numbers and booleans as such, anything else as text. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static String get(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long n(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.getAsJsonObject(k);
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double amount(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String newToken() {
        return String.format("%016x%016x", RND.nextLong(), RND.nextLong());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int k; (k = in.read(buf)) > 0; ) out.write(buf, 0, k);
        return out.toByteArray();
    }

    private static void log(String s) {
        System.out.println("[StubServer] " + s);
    }
}
