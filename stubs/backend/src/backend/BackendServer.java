// Stand-in for the app's backend, which can't be had: a small working server (http :80, https :443) over stubs/backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static class Coach { long id; String telephone, password, nickName, image, birthday, sex, idCard; }
    static class Order { long id, coachId; String orderNo, telephone, startTime, endTime, type; int dayOffset, status; }
    static class Evaluation { long id, coachId, uid; String orderNo, telephone; int dayOffset, status; }
    static class Score { int id, score; String text; }
    static class Archive { long id, uid; int dayOffset; List<Score> scores; transient LocalDate date; }
    static class App { int versionCode, apkSize; String versionName, updateNote; }
    static class Seed { List<Coach> coaches; List<Order> orders; List<Evaluation> evaluations; List<Archive> archives; App app; }

    /** An error answered as HTTP 4xx with {"message": ...}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final String PACKAGE = "com.solvatro.app.ejianlian.coach";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final Map<String, String> codes = new HashMap<String, String>();
    static final SecureRandom RANDOM = new SecureRandom();
    static Seed seed;
    static byte[] apk;
    static long nextArchiveId = 1000;
    static boolean started;

    private BackendServer() { }

    public static synchronized void start() {
        if (started || System.getProperty("backend.started") != null) return;
        try {
            loadSeed();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            HttpHandler handler = BackendServer::handle;
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", handler);
            http.setExecutor(pool);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(pool);
            http.start();
            https.start();
            started = true;
            System.setProperty("backend.started", "true");
            System.out.println("[backend] listening on 127.0.0.1:80 and :443");
        } catch (Exception e) {
            throw new IllegalStateException("backend could not start", e);
        }
    }

    /** The last verify code made for that phone (the SMS stand-in); kept in a system property so any class loader sees it. */
    public static String sentCode(String telephone) {
        return System.getProperty("backend.code." + telephone);
    }

    /** The update apk bytes served under /download/. */
    public static byte[] apkBytes() {
        synchronized (LOCK) {
            if (seed == null) loadSeed();
            return apk.clone();
        }
    }

    static void loadSeed() {
        synchronized (LOCK) {
            if (seed != null) return;
            String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
            try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
                Seed s = GSON.fromJson(in, Seed.class);
                LocalDate today = LocalDate.now();
                for (Archive a : s.archives) {
                    a.date = today.plusDays(a.dayOffset);
                    nextArchiveId = Math.max(nextArchiveId, a.id + 1);
                }
                // Deterministic apk: a zip-like header then bytes from a Random seeded with the version code.
                byte[] bytes = new byte[s.app.apkSize];
                new Random(s.app.versionCode).nextBytes(bytes);
                byte[] magic = {'P', 'K', 3, 4};
                System.arraycopy(magic, 0, bytes, 0, Math.min(4, bytes.length));
                apk = bytes;
                seed = s;
            } catch (IOException e) {
                throw new IllegalStateException("cannot read seed " + path, e);
            }
        }
    }

    /** SunJSSE context from the build-time key store, made while Conscrypt (put first by Robolectric) is briefly removed. */
    static SSLContext sslContext() throws Exception {
        String file = System.getProperty("backend.keystore", "target/backend/server.p12");
        char[] pass = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = 0;
        if (conscrypt != null) {
            Provider[] all = Security.getProviders();
            for (int i = 0; i < all.length; i++) if (all[i] == conscrypt) position = i + 1;
            Security.removeProvider("Conscrypt");
        }
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine();
            return ctx;
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/interface/coach/")) {
                Object reply;
                synchronized (LOCK) {
                    reply = api(path.substring("/interface/coach/".length()), p);
                }
                json(ex, 200, GSON.toJson(reply));
            } else if (path.equals("/api/appInfo/check")) {
                json(ex, 200, checkUpdate(p));
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else if (path.equals("/yhxys.html") || path.equals("/yhxys2.html")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.equals("/yhxys.html")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png") && knownImage(path)) {
                send(ex, 200, "image/png", png(path));
            } else {
                throw new Fail(404, "请求的地址不存在");
            }
        } catch (Fail f) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("message", f.getMessage());
            json(ex, f.code, GSON.toJson(m));
        } catch (IOException e) {
            // client went away (e.g. the app reads only the headers of a full download)
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "{\"message\":\"服务器内部错误\"}");
        } finally {
            ex.close();
        }
    }

    static Object api(String name, Map<String, String> p) {
        if (name.equals("auth")) return auth(p);
        if (name.equals("isAuth")) return status(findCoach(num(p, "cid")) != null ? "success" : "fail");
        if (name.equals("sendVerifyCode")) return sendVerifyCode(p);
        if (name.equals("resetPassword")) return resetPassword(p);
        if (name.equals("order")) return orders(p);
        if (name.equals("orderFinish")) return orderFinish(p);
        if (name.equals("health")) return health(p);
        if (name.equals("healthSave")) return healthSave(p);
        if (name.equals("healthOld")) return archivesOf(num(p, "uid"));
        throw new Fail(404, "请求的接口不存在");
    }

    // ---------------------------------------------------------------- coach account

    static Object auth(Map<String, String> p) {
        String phone = req(p, "telephone"), password = req(p, "password");
        Coach c = coachByPhone(phone);
        if (c == null || !c.password.equals(password)) throw new Fail(400, "手机号或密码错误");
        Map<String, Object> m = status("success");
        m.put("id", c.id);
        m.put("nickName", c.nickName);
        m.put("telephone", c.telephone);
        m.put("image", c.image);
        m.put("birthday", c.birthday);
        m.put("sex", c.sex);
        m.put("idCard", c.idCard);
        return m;
    }

    static Object sendVerifyCode(Map<String, String> p) {
        String phone = req(p, "telephone");
        if (coachByPhone(phone) == null) throw new Fail(400, "该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.setProperty("backend.code." + phone, code);
        System.out.println("[backend] verify code for " + phone + ": " + code);
        return status("success");
    }

    static Object resetPassword(Map<String, String> p) {
        String phone = req(p, "telephone"), password = req(p, "password"), code = req(p, "verifyCode");
        Coach c = coachByPhone(phone);
        if (c == null || !code.equals(codes.get(phone))) throw new Fail(400, "验证码错误");
        if (password.length() < 6 || password.length() > 16) throw new Fail(400, "密码长度应为6-16位");
        c.password = password;
        codes.remove(phone);
        return status("success");
    }

    // ---------------------------------------------------------------- orders

    /** Unknown cid gives an empty list. */
    static Object orders(Map<String, String> p) {
        long cid = num(p, "cid");
        String type = opt(p, "type", "all"), spend = opt(p, "spendType", "noSpend"), time = opt(p, "time", "today");
        String phone = opt(p, "phone", "");
        if (!type.equals("all") && !type.equals("productOrder") && !type.equals("courseOrder")) throw new Fail(400, "订单类型错误");
        List<Order> hits = new ArrayList<Order>();
        for (Order o : seed.orders) {
            if (o.coachId == cid && inTime(o.dayOffset, time, true) && (type.equals("all") || type.equals(o.type))
                    && spendMatches(o.status, spend) && o.telephone.contains(phone)) hits.add(o);
        }
        Collections.sort(hits, new Comparator<Order>() {
            public int compare(Order a, Order b) {
                int c = Integer.compare(a.dayOffset, b.dayOffset);
                return c != 0 ? c : a.startTime.compareTo(b.startTime);
            }
        });
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Order o : hits) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", o.id);
            m.put("orderNo", o.orderNo);
            m.put("telephone", o.telephone);
            m.put("day", today.plusDays(o.dayOffset).format(DAY));
            m.put("startTime", o.startTime);
            m.put("endTime", o.endTime);
            m.put("status", o.status);
            m.put("type", o.type);
            out.add(m);
        }
        return out;
    }

    /** 未消费 noSpend = 2/9 (booked), 已消费 spend = 5 (signed in), 已过期 unused = 7/8 (expired). */
    static boolean spendMatches(int status, String spend) {
        if (spend.equals("noSpend")) return status == 2 || status == 9;
        if (spend.equals("spend")) return status == 5;
        if (spend.equals("unused")) return status == 7 || status == 8;
        throw new Fail(400, "消费状态错误");
    }

    /** today = offset 0, before = -7..-1, after = 1..7. */
    static boolean inTime(int offset, String time, boolean allowAfter) {
        if (time.equals("today")) return offset == 0;
        if (time.equals("before")) return offset >= -7 && offset <= -1;
        if (time.equals("after") && allowAfter) return offset >= 1 && offset <= 7;
        throw new Fail(400, "时间筛选错误");
    }

    static Object orderFinish(Map<String, String> p) {
        long oid = num(p, "oid");
        for (Order o : seed.orders) {
            if (o.id == oid) {
                if (o.status != 2 && o.status != 9) break;
                o.status = 5;
                return status("success");
            }
        }
        throw new Fail(400, "该订单不能签到");
    }

    // ---------------------------------------------------------------- health evaluations

    static Object health(Map<String, String> p) {
        long cid = num(p, "cid");
        String spend = opt(p, "spendType", "unused"), time = opt(p, "time", "today"), phone = opt(p, "phone", "");
        int wanted;
        if (spend.equals("unused")) wanted = 2;
        else if (spend.equals("spend")) wanted = 4;
        else throw new Fail(400, "测评状态错误");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Evaluation e : seed.evaluations) {
            if (e.coachId != cid || e.status != wanted || !inTime(e.dayOffset, time, false) || !e.telephone.contains(phone)) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", e.id);
            m.put("uid", e.uid);
            m.put("orderNo", e.orderNo);
            m.put("telephone", e.telephone);
            m.put("status", e.status);
            m.put("statusName", e.status == 2 ? "未测评" : "已测评");
            m.put("old", hasArchive(e.uid) ? "yes" : "no");
            out.add(m);
        }
        return out;
    }

    static Object healthSave(Map<String, String> p) {
        long oid = num(p, "oid"), uid = num(p, "uid");
        String[] ids = req(p, "ids").split(",", -1), stars = req(p, "stars").split(",", -1);
        String[] texts = req(p, "texts").split(Pattern.quote("||"), -1);
        Evaluation ev = null;
        for (Evaluation e : seed.evaluations) if (e.id == oid) ev = e;
        if (ev == null) throw new Fail(400, "测评订单不存在");
        if (ev.status != 2) throw new Fail(400, "该订单已测评");
        if (ev.uid != uid) throw new Fail(400, "会员与订单不符");
        if (ids.length != stars.length || ids.length != texts.length) throw new Fail(400, "档案数据不完整");
        Archive a = new Archive();
        a.scores = new ArrayList<Score>();
        for (int i = 0; i < ids.length; i++) {
            Score s = new Score();
            try {
                s.id = Integer.parseInt(ids[i].trim());
                s.score = Integer.parseInt(stars[i].trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "档案数据格式错误");
            }
            if (s.id < 1 || s.id > 7 || s.score < 0 || s.score > 3) throw new Fail(400, "档案数据格式错误");
            s.text = texts[i];
            a.scores.add(s);
        }
        a.id = nextArchiveId++;
        a.uid = uid;
        a.date = LocalDate.now();
        seed.archives.add(a);
        ev.status = 4;
        return status("success");
    }

    /** The client's archives, newest first. */
    static Object archivesOf(long uid) {
        List<Archive> mine = new ArrayList<Archive>();
        for (Archive a : seed.archives) if (a.uid == uid) mine.add(a);
        Collections.sort(mine, new Comparator<Archive>() {
            public int compare(Archive a, Archive b) {
                int c = b.date.compareTo(a.date);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Archive a : mine) {
            long total = 0;
            for (Score s : a.scores) total += s.score;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", a.id);
            m.put("uid", a.uid);
            m.put("date", a.date.format(DATE));
            m.put("totalPoints", total);
            m.put("scores", a.scores);
            out.add(m);
        }
        return out;
    }

    static boolean hasArchive(long uid) {
        for (Archive a : seed.archives) if (a.uid == uid) return true;
        return false;
    }

    // ---------------------------------------------------------------- app update, download, pages

    static String checkUpdate(Map<String, String> p) {
        int current;
        try {
            current = Integer.parseInt(opt(p, "versionCode", "0").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "版本号错误");
        }
        App app = seed.app;
        if (!PACKAGE.equals(p.get("appId")) || app.versionCode <= current) return "";
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("versionCode", app.versionCode);
        m.put("versionName", app.versionName);
        m.put("updateNote", app.updateNote);
        m.put("downloadUrl", "http://open.vendor.example/download/coach-" + app.versionName + ".apk");
        return GSON.toJson(m);
    }

    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static void download(HttpExchange ex, String name) throws IOException {
        if (!name.equals("coach-" + seed.app.versionName + ".apk")) throw new Fail(404, "文件不存在");
        byte[] data = apk;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            send(ex, 200, "application/vnd.android.package-archive", data);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        long from = -1, to = -1;
        if (m.matches()) {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        }
        if (from < 0 || from >= data.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            throw new Fail(416, "请求的范围无效");
        }
        byte[] slice = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, slice, 0, slice.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, "application/vnd.android.package-archive", slice);
    }

    static String page(boolean first) {
        String title = first ? "用户协议" : "隐私条款";
        String body = first
                ? "<p>欢迎使用教练端。使用本应用即表示您同意遵守本协议。</p><p>请妥善保管账号和密码。</p>"
                  + "<p><a id=\"privacy\" href=\"/yhxys2.html\">查看隐私条款</a></p>"
                : "<p>我们仅为提供服务收集您的手机号与订单信息，不会向第三方出售。</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static boolean knownImage(String path) {
        for (Coach c : seed.coaches) if (c.image != null && c.image.endsWith(path)) return true;
        return false;
    }

    /** A small solid-colour head image, the colour taken from the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> status(String s) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", s);
        return m;
    }

    static Coach findCoach(long id) {
        for (Coach c : seed.coaches) if (c.id == id) return c;
        return null;
    }

    static Coach coachByPhone(String phone) {
        for (Coach c : seed.coaches) if (c.telephone.equals(phone)) return c;
        return null;
    }

    static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "缺少参数 " + key);
        return v.trim();
    }

    static String opt(Map<String, String> p, String key, String dflt) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? dflt : v.trim();
    }

    static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(req(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数格式错误 " + key);
        }
    }

    /** Query parameters plus a form-encoded body (which may end with '&'). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
        decode(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    static void decode(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "参数编码错误");
            }
        }
    }

    static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
    }
}
