// Stand-in for the shop's REST server (<host>/mall/api/v2/, its images and its pay pages),
// written from the app's calls: in-memory state seeded from shop-seed.json, JSON envelope
// {status, data, error_message}. Pay pages are a billing stand-in: they answer unpaid.
package com.example.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    static final String API = "/mall/api/v2/";
    static final String LOGIN_FIRST = "请先登录";
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonArray> sessionCarts = new HashMap<>();
    private final Map<String, JsonObject> sessionUsers = new HashMap<>();
    private JsonObject db;
    private int nextId;
    private int orderSeq;
    private volatile boolean offline;

    private ShopServer(int port) throws IOException {
        // The server listens only on the loopback address. With port 0 it takes any free port,
        // which url() then reports, so the app must be pointed at that URL, as ShopTestBase does.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        reset();
    }

    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** While on, every API request answers 503, as a shop that cannot be reached does. */
    public void offline(boolean on) {
        offline = on;
    }

    /**
     * All shop data lives only in memory. Each call rereads the seed file and drops every token,
     * session cart and session login, so anything written by earlier requests (orders, addresses,
     * reviews, feedback) is gone, and stopping the server loses it too.
     */
    public synchronized void reset() {
        offline = false;
        db = JsonParser.parseString(readSeed()).getAsJsonObject();
        tokens.clear();
        sessionCarts.clear();
        sessionUsers.clear();
        nextId = Math.max(1000, maxId(db.get("users")) + 1);
        orderSeq = 1;
        for (JsonObject u : list(db, "users"))
            for (JsonObject o : list(u, "orders"))
                if (!o.has("deliver_info")) o.addProperty("deliver_info", deliverInfo(byId(list(u, "addresses"), "id", s(o, "address_id"))));
    }

    /** The SMS code last sent to the user's phone, which the server keeps and checks itself (for tests). */
    public synchronized String smsCode(String login) {
        return s(findUser(login), "verification_code");
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    private static String readSeed() {
        try (InputStream in = open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shop-seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/server/data/shop-seed.json"));
    }

    private static int maxId(JsonElement e) {
        int m = 0;
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) m = Math.max(m, maxId(c));
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
            if (c.getKey().equals("id") && c.getValue().isJsonPrimitive() && c.getValue().getAsJsonPrimitive().isNumber())
                m = Math.max(m, c.getValue().getAsInt());
            else m = Math.max(m, maxId(c.getValue()));
        }
        return m;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Fail extends RuntimeException {
        final JsonElement err;

        Fail(String m) { this(new JsonPrimitive(m)); }

        Fail(JsonElement e) { super(e.toString(), null, false, false); err = e; }
    }

    class Req {
        String method;
        String[] seg;
        Map<String, String> p = new HashMap<>();
        JsonObject body = new JsonObject();
        String base;
        String session;
        JsonObject user;
        boolean badToken;
        JsonObject top = new JsonObject();

        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        int i(String k, int def) {
            try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return def; }
        }

        boolean is(String m, String... path) {
            if (!method.equals(m) || seg.length != path.length) return false;
            for (int k = 0; k < path.length; k++) if (!path[k].equals("*") && !path[k].equals(seg[k])) return false;
            return true;
        }

        JsonObject user() {
            if (user == null) throw new Fail(LOGIN_FIRST);
            return user;
        }

        /** A value from the form/query, else from the JSON body or one of its nested objects. */
        String f(String nested, String k) {
            if (!p(k).isEmpty()) return p(k);
            JsonObject o = body.has(nested) && body.get(nested).isJsonObject() ? body.getAsJsonObject(nested) : body;
            return s(o, k).trim();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : url();
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()), base);
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                // Any path ending in an image extension gets a generated one-colour square served
                // as image/png, even for .jpg or .gif. No stored picture is looked up, so a path
                // that names no image still answers 200.
                send(ex, 200, "image/png", Png.solid(path.hashCode()));
            } else if (path.startsWith("/pay/")) {
                String html;
                synchronized (this) { html = payPage(path.substring(5)); }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/invoices/\\d+\\.pdf")) {
                // The same blank PDF is sent for any numeric id, whether or not an invoice with
                // that id exists or was issued.
                send(ex, 200, "application/pdf", Png.pdf());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String path, String base) throws IOException {
        if (offline) {
            readBody(ex.getRequestBody());
            send(ex, 503, "text/plain", "offline".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.seg = path.split("/");
        for (int k = 0; k < r.seg.length; k++) r.seg[k] = decode(r.seg[k]);
        r.base = base;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        String body = readBody(ex.getRequestBody()).trim();
        if (body.startsWith("{")) {
            r.body = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet())
                if (e.getValue().isJsonPrimitive() && !r.p.containsKey(e.getKey())) r.p.put(e.getKey(), e.getValue().getAsString());
        } else {
            parseForm(body, r.p);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null)
            for (String c : cookie.split(";")) if (c.trim().startsWith("SESSION=")) r.session = c.trim().substring(8);
        if (r.session == null) {
            r.session = token();
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + r.session + "; Path=/");
        }
        JsonObject env = new JsonObject();
        int code = 200;
        synchronized (this) {
            String tok = r.p("access_token");
            if (!tok.isEmpty() && !tok.equals("null")) {
                r.user = tokens.get(tok);
                r.badToken = r.user == null;
            }
            try {
                JsonElement data = route(r);
                if (data == null) {
                    code = 404;
                    env.addProperty("status", false);
                    env.addProperty("error_message", "接口不存在: " + path);
                } else {
                    env.addProperty("status", true);
                    env.add("data", data);
                    for (Map.Entry<String, JsonElement> e : r.top.entrySet()) env.add(e.getKey(), e.getValue());
                }
            } catch (Fail f) {
                env = new JsonObject();
                env.addProperty("status", false);
                env.add("error_message", f.err);
            }
        }
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static String readBody(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] b = new char[4096];
        for (int n; (n = rd.read(b)) > 0; ) sb.append(b, 0, n);
        return sb.toString();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) into.put(decode(kv), "");
            else into.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private String token() {
        return Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
    }

    // ---------------------------------------------------------------- JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static boolean b(JsonObject o, String k) {
        return s(o, k).equals("true");
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v != null) o.addProperty(key, v.toString());
        }
        return o;
    }

    static JsonObject msg(String m) {
        return obj("msg", m);
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonArray toArr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static JsonObject byId(List<JsonObject> l, String key, String v) {
        for (JsonObject o : l) if (s(o, key).equals(v)) return o;
        return null;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    static String isoNow() {
        return now("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    }

    static String clock() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    static <T> List<T> page(List<T> l, Req r, int defPer) {
        if (!r.p.containsKey("page")) return l;
        int per = Math.max(1, r.i("per", defPer));
        int from = (Math.max(1, r.i("page", 1)) - 1) * per;
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + per)));
    }

    // ---------------------------------------------------------------- routes

    private JsonElement route(Req r) {
        switch (r.seg[0]) {
            case "areas": return areas(r);
            case "user": return user(r);
            case "home": return home(r);
            case "categories": return categories(r);
            case "supplier": return supplier(r);
            case "products": return products(r);
            case "activities": return activities(r);
            case "articles": return article(r);
            case "cart": return cart(r);
            case "user_marks": return marks(r);
            case "orders": return orders(r);
            case "order_items": return comment(r);
            case "invoices": return invoices(r);
            case "addresses": return addresses(r);
            case "purchase_demands": return wishes(r);
            case "feedbacks": return feedback(r);
            case "wallets": return wallets(r);
            default: return null;
        }
    }

    // ---- areas

    private JsonObject area(String id) {
        return byId(list(db, "areas"), "id", id);
    }

    private JsonElement areas(Req r) {
        JsonArray out = new JsonArray();
        if (r.is("GET", "areas", "provinces")) {
            for (JsonObject a : list(db, "areas"))
                if (i(a, "parent_id") == 0) out.add(obj("id", i(a, "id"), "provinceName", s(a, "name"), "name", s(a, "name")));
            return out;
        }
        if (r.is("GET", "areas", "next_select")) {
            for (JsonObject a : list(db, "areas"))
                if (s(a, "parent_id").equals(r.p("parent_id")) && !r.p("parent_id").isEmpty())
                    out.add(obj("id", i(a, "id"), "name", s(a, "name")));
            return out;
        }
        return null;
    }

    /** province, city, county names of an area id, outermost first. */
    private List<String> areaPath(String id) {
        List<String> names = new ArrayList<>();
        for (JsonObject a = area(id); a != null; a = area(s(a, "parent_id"))) names.add(0, s(a, "name"));
        while (names.size() < 3) names.add("");
        return names;
    }

    private String areaName(String id) {
        List<String> p = areaPath(id);
        return (p.get(0).equals(p.get(1)) ? "" : p.get(0)) + p.get(1) + p.get(2);
    }

    // ---- user

    private JsonObject findUser(String login) {
        return byId(list(db, "users"), "login", login);
    }

    private JsonElement user(Req r) {
        if (r.is("POST", "user", "login")) {
            JsonObject u = findUser(r.p("login"));
            if (u == null || !s(u, "password").equals(r.p("password"))) throw new Fail("用户名或密码错误");
            String t = token();
            tokens.put(t, u);
            sessionUsers.put(r.session, u);
            JsonArray sc = sessionCarts.remove(r.session);
            if (sc != null) for (JsonElement e : sc) {
                JsonObject l = e.getAsJsonObject();
                JsonObject mine = line(arr(u, "cart"), i(l, "product_id"));
                if (mine == null) arr(u, "cart").add(l);
                else mine.addProperty("num", i(mine, "num") + i(l, "num"));
            }
            return obj("token", t, "msg", "登录成功");
        }
        if (r.is("POST", "user")) {
            String login = r.f("user", "login"), pw = r.f("user", "password");
            if (login.isEmpty()) login = r.f("user", "name");
            String again = r.f("user", "password_confirmation");
            if (login.isEmpty() || pw.isEmpty()) throw new Fail("用户名和密码不能为空");
            if (!again.isEmpty() && !again.equals(pw)) throw new Fail("两次密码不一致");
            if (findUser(login) != null) throw new Fail("用户名已存在");
            String area = r.f("user", "area_id");
            JsonObject u = obj("login", login, "password", pw, "real_name", login, "email", r.f("user", "email"),
                    "tel", r.f("user", "mobile"), "area_id", area.isEmpty() ? "10101" : area, "money", "0.00");
            arr(db, "users").add(u);
            return msg("注册成功");
        }
        if (r.is("POST", "user", "forget_password")) {
            String email = r.f("user", "email");
            if (email.isEmpty()) throw new Fail("请输入邮箱");
            if (byId(list(db, "users"), "email", email) == null) throw new Fail("该邮箱未注册");
            // This stub only checks that the email belongs to some user. The reply says a reset
            // mail went out, but nothing is sent and the password stays as it was.
            return msg("重置密码邮件已发送至" + email);
        }
        JsonObject u = r.user();
        if (r.is("POST", "user", "update_area")) {
            if (area(r.p("area_id")) == null) throw new Fail("地区不存在");
            u.addProperty("area_id", r.p("area_id"));
            return msg("地区已更新");
        }
        if (r.is("GET", "user", "info"))
            return obj("login", s(u, "login"), "real_name", s(u, "real_name"), "email", s(u, "email"), "tel", s(u, "tel"));
        if (r.is("GET", "user", "my_info")) {
            int waitPay = 0, paid = 0, review = 0, returning = 0, finished = 0;
            for (JsonObject o : list(u, "orders")) {
                String st = s(o, "state");
                if (st.equals("wait_pay")) waitPay++;
                if (st.equals("paid")) paid++;
                if (st.equals("returning")) returning++;
                if (st.equals("finished")) finished++;
                if (reviewable(o)) review++;
            }
            return obj("area_id", s(u, "area_id"), "area_name", areaName(s(u, "area_id")),
                    "order_wait_pay_num", waitPay, "order_paid_num", paid, "order_review_num", review,
                    "orde_returning_num", returning, "order_wait_num", waitPay + paid, "order_finish_num", finished,
                    "mark_num", arr(u, "marks").size(), "purchase_demand_num", arr(u, "wishes").size(),
                    "invoice_num", String.valueOf(arr(u, "invoices").size()));
        }
        return null;
    }

    // ---- products and catalogue

    private JsonObject product(int id) {
        return byId(list(db, "products"), "id", String.valueOf(id));
    }

    private JsonObject supplierOf(JsonObject p) {
        return byId(list(db, "suppliers"), "code", s(p, "supplier"));
    }

    private JsonObject category(String id) {
        return byId(list(db, "categories"), "id", id);
    }

    /** "11/15/23": the category's ancestry plus its own id. */
    private String catPath(String id) {
        JsonObject c = category(id);
        if (c == null) return "";
        return s(c, "ancestry").isEmpty() ? id : s(c, "ancestry") + "/" + id;
    }

    private boolean inCategory(JsonObject p, String catId) {
        return ("/" + catPath(s(p, "category_id")) + "/").contains("/" + catId + "/");
    }

    private double yhl(JsonObject p) {
        double m = d(p, "market_price");
        return m <= 0 ? 0 : Math.round((m - d(p, "price")) / m * 100) / 100.0;
    }

    private String abs(Req r, String path) {
        return path.isEmpty() ? "" : r.base + path;
    }

    private String cover(Req r, JsonObject p) {
        return r.base + "/uploads/product/" + s(p, "id") + ".png";
    }

    /** One product row, read as Product, Product1 and Product_list alike. */
    private JsonObject row(Req r, JsonObject p) {
        return obj("id", i(p, "id"), "name", s(p, "name"), "cover_url", cover(r, p), "price", s(p, "price"),
                "market_price", s(p, "market_price"), "yhl", yhl(p), "supplier_name", s(supplierOf(p), "name"),
                "review_num", arr(p, "reviews").size(), "sales_num", i(p, "sales_num"), "category_id", i(p, "category_id"));
    }

    private JsonArray rows(Req r, List<JsonObject> ps) {
        JsonArray a = new JsonArray();
        for (JsonObject p : ps) a.add(row(r, p));
        return a;
    }

    private List<JsonObject> sorted(List<JsonObject> ps, Req r, String def) {
        String key = r.p("order_key").isEmpty() ? def : r.p("order_key");
        if (key.isEmpty()) return ps;
        String[] kd = key.split(",");
        final String field = kd[0];
        Comparator<JsonObject> c = Comparator.comparingDouble(p -> field.equals("yhl") ? yhl(p) : d(p, field));
        if (kd.length > 1 && kd[1].equalsIgnoreCase("desc")) c = c.reversed();
        List<JsonObject> out = new ArrayList<>(ps);
        out.sort(c);
        return out;
    }

    private JsonObject catBean(JsonObject c) {
        String anc = s(c, "ancestry");
        return obj("id", i(c, "id"), "name", s(c, "name"), "pic_url", s(c, "pic_url"), "desc", s(c, "desc"),
                "ancestry", anc, "ancestry_depth", anc.isEmpty() ? 0 : anc.split("/").length, "category_id", i(c, "id"));
    }

    /** Roots, or the descendants of one root, that hold at least one product of the supplier (null = any). */
    private JsonArray catalogue(String rootId, String supplier) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(db, "categories")) {
            String anc = s(c, "ancestry");
            if (rootId == null ? !anc.isEmpty() : !anc.split("/")[0].equals(rootId)) continue;
            boolean has = supplier == null;
            for (JsonObject p : list(db, "products"))
                has |= s(p, "supplier").equals(supplier) && inCategory(p, s(c, "id"));
            if (has) out.add(catBean(c));
        }
        return out;
    }

    private JsonElement categories(Req r) {
        if (r.is("GET", "categories", "roots")) return catalogue(null, null);
        if (r.is("GET", "categories", "descendants")) return catalogue(r.p("category_personality_id"), null);
        return null;
    }

    private JsonElement supplier(Req r) {
        if (r.seg.length < 3) return null;
        String code = r.seg[1];
        if (byId(list(db, "suppliers"), "code", code) == null) throw new Fail("供应商不存在");
        if (r.is("GET", "supplier", "*", "root_categories")) return catalogue(null, code);
        if (r.is("GET", "supplier", "*", "descendants")) return catalogue(r.p("category_personality_id"), code);
        if (r.is("GET", "supplier", "*", "category_products")) {
            List<JsonObject> ps = new ArrayList<>();
            for (JsonObject p : list(db, "products"))
                if (s(p, "supplier").equals(code) && (r.p("category_id").isEmpty() || inCategory(p, r.p("category_id")))) ps.add(p);
            return rows(r, page(sorted(ps, r, "id,asc"), r, 10));
        }
        return null;
    }

    private JsonElement products(Req r) {
        if (r.is("GET", "products") || r.is("GET", "products", "bargain_goods")) {
            boolean bargain = r.seg.length == 2;
            String cat = r.p("category_id");
            List<JsonObject> ps = new ArrayList<>();
            for (JsonObject p : list(db, "products"))
                if ((cat.isEmpty() || cat.equals("0") || inCategory(p, cat)) && (!bargain || yhl(p) > 0)) ps.add(p);
            return rows(r, page(sorted(ps, r, "id,asc"), r, 10));
        }
        if (r.is("GET", "products", "tj_product_list")) {
            if (r.p.containsKey("page")) return rows(r, page(sorted(list(db, "products"), r, "sales_num,desc"), r, 10));
            JsonArray floors = new JsonArray();
            JsonArray colors = arr(db, "floor_colors");
            for (JsonElement e : catalogue(null, null)) {
                JsonObject c = e.getAsJsonObject();
                List<JsonObject> ps = new ArrayList<>();
                for (JsonObject p : sorted(list(db, "products"), r, "sales_num,desc"))
                    if (inCategory(p, s(c, "id")) && ps.size() < 6) ps.add(p);
                floors.add(obj("category_id", i(c, "id"), "category_name", s(c, "name"), "name", s(c, "name"),
                        "color", colors.get(floors.size() % colors.size()).getAsString(),
                        "product_list", rows(r, ps), "product_lists", rows(r, ps)));
            }
            return floors;
        }
        if (r.seg.length < 2) return null;
        JsonObject p = product(parseInt(r.seg[1]));
        if (p == null) throw new Fail("商品不存在");
        if (r.is("GET", "products", "*")) {
            JsonArray imgs = new JsonArray();
            imgs.add(cover(r, p));
            imgs.add(r.base + "/uploads/product/" + s(p, "id") + "_2.png");
            JsonObject info = obj("images_url", imgs, "introduction", s(p, "introduction"), "param", s(p, "param"),
                    "name", s(p, "name"), "id", i(p, "id"), "product_id", i(p, "id"));
            JsonArray reviews = new JsonArray();
            for (JsonObject v : list(p, "reviews"))
                reviews.add(obj("content", s(v, "content"), "total_rating", i(v, "total_rating"),
                        "username", s(v, "username"), "created_at", s(v, "created_at")));
            JsonObject sup = supplierOf(p);
            boolean marked = r.user != null && arr(r.user, "marks").contains(new JsonPrimitive(i(p, "id")));
            return obj("product", row(r, p), "product_info", info, "customer_review", reviews,
                    "supplier_name", s(sup, "name"), "supplier_tel", s(sup, "tel"), "emall_url", s(sup, "url"), "is_mark", marked);
        }
        if (r.is("GET", "products", "*", "check_stock")) {
            int n = stock(p, r.p("area_id"));
            return obj("stock", n > 0, "num", n);
        }
        return null;
    }

    /** Stock for an area (its own entry or its nearest ancestor's); without an area, the sum. */
    private int stock(JsonObject p, String areaId) {
        JsonObject st = p.getAsJsonObject("stock");
        if (areaId.isEmpty()) {
            int n = 0;
            for (Map.Entry<String, JsonElement> e : st.entrySet()) n += e.getValue().getAsInt();
            return n;
        }
        for (JsonObject a = area(areaId); a != null; a = area(s(a, "parent_id")))
            if (st.has(s(a, "id"))) return st.get(s(a, "id")).getAsInt();
        return 0;
    }

    static int parseInt(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    // ---- home

    private JsonElement home(Req r) {
        if (r.is("GET", "home", "slider")) {
            JsonArray out = new JsonArray();
            for (JsonObject v : list(db, "slider")) out.add(v.deepCopy());
            return out;
        }
        if (r.is("GET", "home", "hot_products")) {
            List<JsonObject> ps = new ArrayList<>();
            for (JsonElement e : arr(db, "hot_products")) ps.add(product(e.getAsInt()));
            return rows(r, page(sorted(ps, r, ""), r, 10));
        }
        if (r.is("GET", "home", "article")) {
            JsonArray out = new JsonArray();
            for (JsonObject a : list(db, "articles"))
                out.add(obj("id", i(a, "id"), "title", s(a, "title"), "created_at", s(a, "created_at")));
            return out;
        }
        if (r.is("GET", "home", "android_apk")) {
            JsonObject apk = db.getAsJsonObject("apk");
            return obj("version", s(apk, "version"), "download_url", abs(r, s(apk, "download_url")));
        }
        if (r.is("GET", "home", "center_suppliers")) {
            JsonArray out = new JsonArray();
            for (JsonObject s : list(db, "suppliers"))
                out.add(obj("name", s(s, "name"), "img", s(s, "img"), "supplier_code", s(s, "code"),
                        "activity_id", s.has("activity_id") ? s.get("activity_id") : null));
            return out;
        }
        if (r.is("GET", "home", "search_products")) return search(r);
        return null;
    }

    private JsonElement search(Req r) {
        String[] words = r.p("k").toLowerCase(Locale.ROOT).split("[\\s+]+");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : list(db, "products")) {
            String text = (s(p, "name") + " " + s(brand(p), "name") + " " + s(category(s(p, "category_id")), "name")
                    + " " + s(supplierOf(p), "name")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) hits.add(p);
        }
        Map<String, JsonObject> brands = new LinkedHashMap<>(), cats = new LinkedHashMap<>(), emalls = new LinkedHashMap<>(),
                prices = new LinkedHashMap<>();
        for (JsonObject p : hits) {
            brands.put(s(p, "brand_id"), filter("brand_id", i(p, "brand_id"), s(brand(p), "name")));
            cats.put(s(p, "category_id"), filter("category_id", i(p, "category_id"), s(category(s(p, "category_id")), "name")));
            emalls.put(s(p, "supplier"), filter("supplier_code", s(p, "supplier"), s(supplierOf(p), "name")));
            String band = priceBand(d(p, "price"));
            prices.put(band, filter("price_range", band, band.replace("-", "~") + "元"));
        }
        JsonObject cond = new JsonObject();
        cond.add("brands", toArr(new ArrayList<>(brands.values())));
        cond.add("catalogs", toArr(new ArrayList<>(cats.values())));
        cond.add("emalls", toArr(new ArrayList<>(emalls.values())));
        cond.add("price", toArr(new ArrayList<>(prices.values())));
        r.top.add("conditions_hash", cond);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : hits) {
            if (!r.p("brand_id").isEmpty() && !s(p, "brand_id").equals(r.p("brand_id"))) continue;
            if (!r.p("category_id").isEmpty() && !inCategory(p, r.p("category_id"))) continue;
            if (!r.p("supplier_code").isEmpty() && !s(p, "supplier").equals(r.p("supplier_code"))) continue;
            if (!r.p("price_range").isEmpty() && !priceBand(d(p, "price")).equals(r.p("price_range"))) continue;
            out.add(p);
        }
        return rows(r, page(sorted(out, r, "sales_num,desc"), r, 10));
    }

    private JsonObject brand(JsonObject p) {
        return byId(list(db, "brands"), "id", s(p, "brand_id"));
    }

    private static JsonObject filter(String q, Object id, String name) {
        return obj("q", q, "id", id, "name", name, "checked", false);
    }

    private static String priceBand(double price) {
        int[] edges = {0, 50, 100, 500, 1000, 5000};
        for (int k = edges.length - 1; k >= 0; k--)
            if (price >= edges[k]) return edges[k] + "-" + (k + 1 < edges.length ? edges[k + 1] : 99999);
        return "0-50";
    }

    // ---- activities, articles

    private JsonElement activities(Req r) {
        if (r.is("GET", "activities", "index")) {
            JsonArray out = new JsonArray();
            for (JsonObject a : list(db, "activities")) {
                List<JsonObject> ps = new ArrayList<>();
                for (JsonObject f : list(a, "floors")) for (JsonElement e : arr(f, "products")) ps.add(product(e.getAsInt()));
                out.add(obj("id", i(a, "id"), "name", s(a, "name"), "first", b(a, "first"),
                        "cover_url", abs(r, s(a, "cover_url")), "products", rows(r, ps)));
            }
            return out;
        }
        if (r.is("GET", "activities", "*")) {
            JsonObject a = byId(list(db, "activities"), "id", r.seg[1]);
            if (a == null) throw new Fail("活动不存在");
            JsonArray floors = new JsonArray();
            for (JsonObject f : list(a, "floors")) {
                List<JsonObject> ps = new ArrayList<>();
                for (JsonElement e : arr(f, "products")) ps.add(product(e.getAsInt()));
                floors.add(obj("name", s(f, "name"), "category_name", s(f, "name"), "product_lists", rows(r, ps), "product_list", rows(r, ps)));
            }
            return obj("id", i(a, "id"), "name", s(a, "name"), "img", s(a, "img"), "floors", floors);
        }
        return null;
    }

    private JsonElement article(Req r) {
        if (!r.is("GET", "articles", "*")) return null;
        JsonObject a = byId(list(db, "articles"), "id", r.seg[1]);
        if (a == null) throw new Fail("文章不存在");
        return a.deepCopy();
    }

    // ---- cart

    /** The user's cart, or (no token) the cart of the user logged in on this session, else the session's own. */
    private JsonArray cartOf(Req r) {
        if (r.badToken) throw new Fail(LOGIN_FIRST);
        JsonObject u = r.user != null ? r.user : sessionUsers.get(r.session);
        if (u != null) return arr(u, "cart");
        return sessionCarts.computeIfAbsent(r.session, k -> new JsonArray());
    }

    private static JsonObject line(JsonArray cart, int pid) {
        for (JsonElement e : cart) if (i(e.getAsJsonObject(), "product_id") == pid) return e.getAsJsonObject();
        return null;
    }

    private JsonObject cartItem(Req r, JsonObject p, int num, boolean ready) {
        int limit = stock(p, r.user != null ? s(r.user, "area_id") : "");
        return obj("id", i(p, "id"), "product_id", s(p, "id"), "name", s(p, "name"), "price", s(p, "price"),
                "num", num, "cover_url", cover(r, p), "stock_limit", String.valueOf(limit), "ready", ready,
                "old_price", s(p, "market_price"), "market_price", s(p, "market_price"), "sku", "SKU" + s(p, "id"),
                "supplier_name", s(supplierOf(p), "name"));
    }

    private JsonArray cartItems(Req r, JsonArray cart, int first) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cart) {
            JsonObject l = e.getAsJsonObject();
            JsonObject it = cartItem(r, product(i(l, "product_id")), i(l, "num"), b(l, "ready"));
            if (i(l, "product_id") == first) {
                JsonArray re = new JsonArray();
                re.add(it);
                re.addAll(out);
                out = re;
            } else out.add(it);
        }
        return out;
    }

    private JsonElement cart(Req r) {
        JsonArray cart = cartOf(r);
        if (r.is("GET", "cart", "cart_num")) return new JsonPrimitive(cart.size());
        if (r.is("GET", "cart", "show_cart")) {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonElement e : cart) {
                JsonObject l = e.getAsJsonObject();
                JsonObject p = product(i(l, "product_id"));
                JsonObject sup = supplierOf(p);
                JsonObject g = groups.get(s(sup, "code"));
                if (g == null) {
                    g = obj("supplier_name", s(sup, "name"), "emall_img", abs(r, s(sup, "img")), "ready", true, "items", new JsonArray());
                    groups.put(s(sup, "code"), g);
                }
                arr(g, "items").add(cartItem(r, p, i(l, "num"), b(l, "ready")));
                if (!b(l, "ready")) g.addProperty("ready", false);
            }
            return toArr(new ArrayList<>(groups.values()));
        }
        if (r.is("GET", "cart", "change")) {
            int pid = parseInt(r.p("product_id")), num = r.i("num", 1);
            if (product(pid) == null) throw new Fail("商品不存在");
            JsonObject l = line(cart, pid);
            boolean set = r.p("set").equals("true");
            int total = set ? num : num + (l == null ? 0 : i(l, "num"));
            if (total < 1) throw new Fail("数量不能小于1");
            if (l == null) {
                l = obj("product_id", pid, "num", total, "ready", false);
                cart.add(l);
            }
            l.addProperty("num", total);
            return obj("msg", "已加入购物车", "items", cartItems(r, cart, pid));
        }
        if (r.is("GET", "cart", "rm")) {
            for (String pid : r.p("product_id").split("_")) {
                JsonObject l = line(cart, parseInt(pid));
                if (l != null) cart.remove(l);
            }
            return msg("删除成功");
        }
        return null;
    }

    // ---- marks

    private JsonElement marks(Req r) {
        JsonObject u = r.user();
        JsonArray marks = arr(u, "marks");
        if (r.is("POST", "user_marks")) {
            int pid = parseInt(r.p("product_id"));
            if (product(pid) == null) throw new Fail("商品不存在");
            if (!marks.contains(new JsonPrimitive(pid))) marks.add(pid);
            return msg("关注成功");
        }
        if (r.is("GET", "user_marks")) {
            List<JsonObject> items = new ArrayList<>();
            for (int k = marks.size() - 1; k >= 0; k--) items.add(cartItem(r, product(marks.get(k).getAsInt()), 1, false));
            return toArr(page(items, r, 10));
        }
        if (r.is("GET", "user_marks", "*") || r.is("DELETE", "user_marks", "*")) {
            if (!marks.remove(new JsonPrimitive(parseInt(r.seg[1])))) throw new Fail("未关注该商品");
            return msg("已取消关注");
        }
        return null;
    }

    // ---- orders

    private JsonObject payment(String id) {
        return byId(list(db, "payments"), "id", id);
    }

    private static boolean reviewable(JsonObject o) {
        if (!s(o, "state").equals("finished")) return false;
        for (JsonObject it : list(o, "items")) if (!it.has("review")) return true;
        return false;
    }

    private static double goods(JsonObject o) {
        double t = 0;
        for (JsonObject it : list(o, "items")) t += d(it, "price") * i(it, "num");
        return t;
    }

    private JsonObject addressJson(JsonObject a) {
        List<String> p = areaPath(s(a, "area_id"));
        return obj("id", i(a, "id"), "consignee_name", s(a, "consignee_name"), "mobile", s(a, "mobile"),
                "street", s(a, "street"), "area_id", i(a, "area_id"), "province", p.get(0), "city", p.get(1),
                "county", p.get(2), "is_default", b(a, "is_default"));
    }

    /** One order, with both the list's keys (workflow_state, items) and the detail's (state, order_items). */
    private JsonObject orderJson(Req r, JsonObject o) {
        JsonArray items = new JsonArray();
        for (JsonObject it : list(o, "items")) {
            JsonObject p = product(i(it, "product_id"));
            JsonObject rv = it.has("review") ? it.getAsJsonObject("review") : new JsonObject();
            boolean can = s(o, "state").equals("finished") && !it.has("review");
            items.add(obj("id", i(it, "id"), "product_id", i(it, "product_id"), "name", s(p, "name"), "price", s(it, "price"),
                    "num", i(it, "num"), "cover_url", cover(r, p), "is_customer", can,
                    "comment", obj("content", s(rv, "content"), "total_rating", i(rv, "total_rating"), "created_at", s(rv, "created_at"),
                            "product_id", i(it, "product_id"), "cover_url", cover(r, p))));
        }
        JsonObject inv = o.getAsJsonObject("invoice");
        boolean fin = s(o, "state").equals("finished");
        boolean vat = s(inv, "invoice_type").equals("2"), issued = s(inv, "state").equals("issued");
        double total = goods(o);
        String num = s(o, "num");
        return obj("num", num, "workflow_state", s(o, "state"), "state", s(o, "state"), "items", items, "order_items", items,
                "total", money(total), "freight", s(o, "freight"), "order_total", money(total + d(o, "freight")),
                "pay_type", s(o, "pay_type"), "invoice_id", i(inv, "id"), "invoice_type", invoiceName(inv),
                "invoice_title", s(inv, "title"), "is_customer", reviewable(o),
                "can_show_zengzhi_invoice", fin && vat, "can_apply_sf_einvoice", fin && !vat && !issued,
                "can_show_sf_einvoice", fin && !vat && issued,
                "sfpay_url", s(o, "state").equals("wait_pay") ? r.base + "/pay/" + num : "",
                "deliver_info", s(o, "deliver_info"), "remark", s(o, "remark"), "created_at", s(o, "created_at"));
    }

    private JsonObject order(JsonObject u, String num) {
        JsonObject o = byId(list(u, "orders"), "num", num);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private JsonObject anyOrder(String num) {
        for (JsonObject u : list(db, "users")) {
            JsonObject o = byId(list(u, "orders"), "num", num);
            if (o != null) return o;
        }
        throw new Fail("订单不存在");
    }

    private void track(JsonObject o, String content, String operator) {
        arr(o, "track").add(obj("content", content, "operator", operator, "oprate_time", clock()));
    }

    private JsonElement orders(Req r) {
        if (r.is("GET", "orders", "*", "invoice_detail")) return invoiceDetail(r, anyOrder(r.seg[1]));
        if (r.is("POST", "orders", "dynamic")) {
            JsonArray cart = cartOf(r);
            boolean ready = r.p("ready").equals("true");
            for (String pid : r.p("pids").split("_")) {
                JsonObject l = line(cart, parseInt(pid));
                if (l != null) l.addProperty("ready", ready);
            }
            return msg("已更新");
        }
        JsonObject u = r.user();
        if (r.is("GET", "orders", "new")) return preview(r, u);
        if (r.is("POST", "orders")) return create(r, u);
        if (r.is("POST", "orders", "wallet_pay")) return walletPay(r, u);
        if (r.is("GET", "orders") || r.is("GET", "orders", "customer_review")) {
            String text = r.p("q[no_or_items_name_cont]"), state = r.p("q[workflow_state_eq]");
            if (r.seg.length == 2) state = "finished_";
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> all = list(u, "orders");
            all.sort((x, y) -> s(y, "created_at").compareTo(s(x, "created_at")));
            for (JsonObject o : all) {
                if (state.equals("finished_") ? !reviewable(o) : !state.isEmpty() && !s(o, "state").equals(state)) continue;
                boolean match = text.isEmpty() || s(o, "num").contains(text);
                for (JsonObject it : list(o, "items")) match |= s(product(i(it, "product_id")), "name").contains(text);
                if (match) out.add(orderJson(r, o));
            }
            return toArr(page(out, r, 10));
        }
        if (r.seg.length < 2) return null;
        JsonObject o = order(u, r.seg[1]);
        String st = s(o, "state");
        if (r.is("GET", "orders", "*")) {
            JsonArray a = new JsonArray();
            a.add(orderJson(r, o));
            return a;
        }
        if (r.is("GET", "orders", "*", "track")) return obj("track", arr(o, "track").deepCopy());
        if (r.is("GET", "orders", "*", "finish")) {
            if (!st.equals("paid")) throw new Fail("该订单不能确认收货");
            o.addProperty("state", "finished");
            track(o, "已确认收货", s(u, "real_name"));
            return msg("已确认收货");
        }
        if (r.is("GET", "orders", "*", "cancel")) {
            if (!st.equals("wait_pay") && !st.equals("paid")) throw new Fail("该订单不能取消");
            if (b(o, "wallet_paid")) {
                double total = goods(o) + d(o, "freight");
                u.addProperty("money", money(d(u, "money") + total));
                trade(u, "订单退款 " + s(o, "num"), "+", total);
            }
            o.addProperty("state", "canceled");
            track(o, "订单已取消", s(u, "real_name"));
            return msg("订单已取消");
        }
        if (r.is("POST", "orders", "*", "apply_invoice2") || r.is("POST", "orders", "*", "apply_invoice_again")) {
            JsonObject inv = o.getAsJsonObject("invoice");
            boolean again = r.seg[2].equals("apply_invoice_again");
            if (!st.equals("finished") || s(inv, "invoice_type").equals("2")) throw new Fail("该订单不能开具电子发票");
            if (!again && s(inv, "state").equals("issued")) throw new Fail("发票已开具");
            String title = r.f("invoice", "title");
            if (title.isEmpty()) throw new Fail("请填写发票抬头");
            for (String k : new String[]{"title", "taxpayer_num", "mobile", "email", "content_type"})
                inv.addProperty(k, r.f("invoice", k));
            inv.addProperty("invoice_type", "3");
            // Issuing takes effect at once on request. The only document behind it is the fixed
            // blank PDF that invoiceDetail links to.
            inv.addProperty("state", "issued");
            return msg(again ? "发票已重新开具" : "发票已开具");
        }
        if (r.is("POST", "orders", "*", "apply_reverse_invoice")) {
            JsonObject inv = o.getAsJsonObject("invoice");
            if (!s(inv, "state").equals("issued") || s(inv, "invoice_type").equals("2")) throw new Fail("该发票不能退票");
            // The reversal is marked as accepted straight away. Nothing else in this stub acts on
            // the reversed state, and no new invoice is made.
            inv.addProperty("state", "reversed");
            return msg("退票申请已受理");
        }
        return null;
    }

    /** The kind of an order's invoice as the order screens show it. */
    private static String invoiceName(JsonObject inv) {
        return s(inv, "invoice_type").equals("2") ? "增值税专用发票" : "电子发票";
    }

    private JsonElement invoiceDetail(Req r, JsonObject o) {
        JsonObject inv = o.getAsJsonObject("invoice");
        boolean issued = s(inv, "state").equals("issued");
        JsonObject out = inv.deepCopy();
        out.addProperty("id", i(inv, "id"));
        out.addProperty("num", s(o, "num"));
        out.addProperty("total", money(goods(o) + d(o, "freight")));
        out.addProperty("invoice_title", s(inv, "title"));
        out.addProperty("invoice_type", invoiceName(inv));
        out.addProperty("pdf_url", issued && !s(inv, "invoice_type").equals("2") ? r.base + "/invoices/" + s(inv, "id") + ".pdf" : "");
        out.addProperty("can_create_reverse_invoice", issued && !s(inv, "invoice_type").equals("2"));
        return out;
    }

    private List<JsonObject> readyLines(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list(u, "cart")) if (b(c, "ready")) l.add(c);
        if (l.isEmpty()) throw new Fail("请选择商品");
        return l;
    }

    private static double freightFor(double goods) {
        return goods >= 99 ? 0 : 10;
    }

    private JsonElement preview(Req r, JsonObject u) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        double total = 0, market = 0;
        for (JsonObject l : readyLines(u)) {
            JsonObject p = product(i(l, "product_id"));
            JsonObject sup = supplierOf(p);
            int n = i(l, "num");
            total += d(p, "price") * n;
            market += d(p, "market_price") * n;
            JsonObject g = groups.computeIfAbsent(s(sup, "code"), k -> obj("supplier_name", s(sup, "name"), "supplier_items", new JsonArray()));
            arr(g, "supplier_items").add(obj("product_id", i(p, "id"), "id", i(p, "id"), "cover_url", cover(r, p), "name", s(p, "name"),
                    "price", s(p, "price"), "num", n, "discount", "省￥" + money((d(p, "market_price") - d(p, "price")) * n)));
        }
        JsonArray addrs = new JsonArray();
        String addressId = "";
        for (JsonObject a : list(u, "addresses")) {
            addrs.add(addressJson(a));
            if (b(a, "is_default")) addressId = s(a, "id");
        }
        if (addressId.isEmpty() && addrs.size() > 0) addressId = s(addrs.get(0).getAsJsonObject(), "id");
        JsonArray invs = new JsonArray();
        for (JsonObject v : list(u, "invoices")) invs.add(v.deepCopy());
        return obj("address", addrs, "invoices", invs, "emall_items", toArr(new ArrayList<>(groups.values())),
                "freight", money(freightFor(total)), "total", money(total), "total_market", money(market), "save_price", money(market - total),
                "address_id", addressId, "invocice_id", invs.size() > 0 ? i(invs.get(0).getAsJsonObject(), "id") : 0,
                "payments", arr(db, "payments").deepCopy());
    }

    /** "name,address,phone" as the order detail screen splits it. */
    private String deliverInfo(JsonObject a) {
        return s(a, "consignee_name") + "," + areaName(s(a, "area_id")) + s(a, "street") + "," + s(a, "mobile");
    }

    private JsonElement create(Req r, JsonObject u) {
        JsonObject od = r.body.has("order") ? r.body.getAsJsonObject("order") : new JsonObject();
        List<JsonObject> lines = readyLines(u);
        JsonObject addr = byId(list(u, "addresses"), "id", s(od, "address_id"));
        if (addr == null) throw new Fail("请选择收货地址");
        JsonObject pay = payment(s(od, "pay_type"));
        if (pay == null) throw new Fail("请选择支付方式");
        boolean einv = b(od, "is_einvoice") || b(r.body, "is_einvoice");
        JsonObject prof = byId(list(u, "invoices"), "id", s(od, "invoice_id"));
        JsonObject inv = !einv && prof != null ? prof.deepCopy()
                : obj("invoice_type", "3", "content_type", "明细", "title", s(u, "real_name"), "mobile", s(u, "tel"), "email", s(u, "email"));
        inv.addProperty("id", nextId++);
        inv.addProperty("state", "none");
        String num = now("yyyyMMdd") + String.format(Locale.ROOT, "%04d", orderSeq++);
        JsonArray items = new JsonArray();
        JsonArray cart = arr(u, "cart");
        // Placing an order changes neither a product's stock map nor its sales_num here, so
        // check_stock and the sales_num sorting keep answering from the seed values.
        for (JsonObject l : lines) {
            items.add(obj("id", nextId++, "product_id", i(l, "product_id"), "num", i(l, "num"), "price", s(product(i(l, "product_id")), "price")));
            cart.remove(l);
        }
        JsonObject o = obj("num", num, "state", "wait_pay", "pay_type", s(pay, "name"), "created_at", isoNow(),
                "address_id", i(addr, "id"), "deliver_info", deliverInfo(addr),
                "remark", s(od, "remark"), "items", items, "invoice", inv, "track", new JsonArray());
        o.addProperty("freight", money(freightFor(goods(o))));
        track(o, "订单已提交，等待付款", "系统");
        arr(u, "orders").add(o);
        // The pay page behind pay_url never takes a payment in this stub. A new order therefore
        // leaves wait_pay only through wallet_pay or cancel, whichever pay_type was chosen.
        return obj("msg", "订单提交成功", "num", num, "pay_url", r.base + "/pay/" + num);
    }

    private void trade(JsonObject u, String what, String sign, double amount) {
        JsonArray t = arr(u, "trades");
        t.add(clock() + " " + what + " " + sign + "￥" + money(amount) + " 余额￥" + s(u, "money"));
    }

    private JsonElement walletPay(Req r, JsonObject u) {
        if (s(u, "wallet_password").isEmpty()) throw new Fail("请先设置支付密码");
        if (!s(u, "wallet_password").equals(r.p("wallet_password"))) throw new Fail("支付密码错误");
        List<JsonObject> os = new ArrayList<>();
        double sum = 0;
        for (String num : r.p("nums").split("[,_\\s]+")) {
            if (num.isEmpty()) continue;
            JsonObject o = order(u, num);
            if (!s(o, "state").equals("wait_pay")) throw new Fail("订单" + num + "不是待付款状态");
            os.add(o);
            sum += goods(o) + d(o, "freight");
        }
        if (os.isEmpty()) throw new Fail("请选择订单");
        if (sum > d(u, "money") + 1e-9) throw new Fail("余额不足");
        for (JsonObject o : os) {
            double total = goods(o) + d(o, "freight");
            u.addProperty("money", money(d(u, "money") - total));
            o.addProperty("state", "paid");
            o.addProperty("wallet_paid", true);
            track(o, "订单已使用钱包支付", s(u, "real_name"));
            trade(u, "订单支付 " + s(o, "num"), "-", total);
        }
        return msg("支付成功");
    }

    private JsonElement comment(Req r) {
        if (!r.is("POST", "order_items", "*", "comment")) return null;
        JsonObject u = r.user();
        String content = r.f("review", "content");
        if (content.isEmpty()) throw refusal("评价内容不能为空");
        int rating = parseInt(r.f("review", "total_rating"));
        if (rating < 1 || rating > 5) rating = 5;
        for (JsonObject o : list(u, "orders"))
            for (JsonObject it : list(o, "items"))
                if (s(it, "id").equals(r.seg[1])) {
                    if (!s(o, "state").equals("finished")) throw refusal("订单完成后才能评价");
                    if (it.has("review")) throw refusal("该商品已评价");
                    it.add("review", obj("content", content, "total_rating", rating, "created_at", isoNow()));
                    arr(product(i(it, "product_id")), "reviews").add(obj("username", s(u, "real_name"), "content", content,
                            "total_rating", rating, "created_at", isoNow()));
                    return msg("评价成功");
                }
        throw refusal("订单商品不存在");
    }

    /** The review screen reads error_message as an object whose content lists the reasons. */
    private static Fail refusal(String why) {
        JsonArray content = new JsonArray();
        content.add(why);
        return new Fail(obj("content", content));
    }

    // ---- invoices, addresses, wishes, feedback

    private JsonObject anyInvoice(String id) {
        for (JsonObject u : list(db, "users")) {
            JsonObject v = byId(list(u, "invoices"), "id", id);
            if (v != null) return v;
            for (JsonObject o : list(u, "orders"))
                if (s(o.getAsJsonObject("invoice"), "id").equals(id)) return o.getAsJsonObject("invoice");
        }
        throw new Fail("发票不存在");
    }

    private static final String[] INVOICE_KEYS = {"title", "taxpayer_num", "register_address", "register_phone", "bank_name",
            "bank_no", "content_type", "invoice_type", "mobile", "email"};

    private JsonElement invoices(Req r) {
        if (r.is("GET", "invoices", "*")) return anyInvoice(r.seg[1]).deepCopy();
        JsonObject u = r.user();
        JsonArray all = arr(u, "invoices");
        if (r.is("GET", "invoices")) return toArr(page(list(u, "invoices"), r, 100));
        JsonObject v = r.seg.length > 1 ? byId(list(u, "invoices"), "id", r.seg[1]) : obj("id", nextId);
        if (v == null) throw new Fail("发票不存在");
        if (r.is("DELETE", "invoices", "*")) {
            all.remove(v);
            return msg("删除成功");
        }
        if (r.is("POST", "invoices") || r.is("POST", "invoices", "*") || r.is("PUT", "invoices", "*")) {
            if (r.f("invoice", "title").isEmpty()) throw new Fail("请填写发票抬头");
            for (String k : INVOICE_KEYS) if (!r.f("invoice", k).isEmpty()) v.addProperty(k, r.f("invoice", k));
            if (r.seg.length == 1) {
                nextId++;
                all.add(v);
                return obj("msg", "添加成功", "id", i(v, "id"));
            }
            return msg("修改成功");
        }
        return null;
    }

    private JsonElement addresses(Req r) {
        JsonObject u = r.user();
        JsonArray all = arr(u, "addresses");
        if (r.is("GET", "addresses")) {
            JsonArray out = new JsonArray();
            for (JsonObject a : page(list(u, "addresses"), r, 100)) out.add(addressJson(a));
            return out;
        }
        JsonObject a = r.seg.length > 1 ? byId(list(u, "addresses"), "id", r.seg[1]) : obj("id", nextId);
        if (a == null) throw new Fail("地址不存在");
        if (r.is("DELETE", "addresses", "*")) {
            all.remove(a);
            if (b(a, "is_default") && all.size() > 0) all.get(0).getAsJsonObject().addProperty("is_default", true);
            return msg("删除成功");
        }
        if (r.is("POST", "addresses") || r.is("POST", "addresses", "*") || r.is("PUT", "addresses", "*")) {
            for (String k : new String[]{"consignee_name", "mobile", "area_id", "street"})
                if (r.f("address", k).isEmpty()) throw new Fail("请填写完整的收货信息");
            if (area(r.f("address", "area_id")) == null) throw new Fail("地区不存在");
            for (String k : new String[]{"consignee_name", "mobile", "street"}) a.addProperty(k, r.f("address", k));
            a.addProperty("area_id", parseInt(r.f("address", "area_id")));
            boolean def = r.f("address", "is_default").matches("true|1") || all.size() == 0;
            if (def) for (JsonElement e : all) e.getAsJsonObject().addProperty("is_default", false);
            a.addProperty("is_default", def || b(a, "is_default"));
            if (r.seg.length == 1) {
                nextId++;
                all.add(a);
                return obj("msg", "添加成功", "id", i(a, "id"));
            }
            return msg("修改成功");
        }
        return null;
    }

    private JsonElement wishes(Req r) {
        JsonObject u = r.user();
        JsonArray all = arr(u, "wishes");
        if (r.is("GET", "purchase_demands")) return toArr(page(list(u, "wishes"), r, 100));
        JsonObject w = r.seg.length > 1 ? byId(list(u, "wishes"), "id", r.seg[1]) : obj("id", nextId);
        if (w == null) throw new Fail("心愿单不存在");
        if (r.is("DELETE", "purchase_demands", "*")) {
            all.remove(w);
            return msg("删除成功");
        }
        if (r.is("POST", "purchase_demands") || r.is("POST", "purchase_demands", "*") || r.is("PUT", "purchase_demands", "*")) {
            String[] keys = {"name", "num", "product_name", "product_url", "tel", "remark"};
            for (int k = 0; k < 5; k++) if (r.f("purchase_demand", keys[k]).isEmpty()) throw new Fail("请填写完整的心愿单信息");
            if (parseInt(r.f("purchase_demand", "num")) < 1) throw new Fail("数量须为正整数");
            for (String k : keys) w.addProperty(k, r.f("purchase_demand", k));
            w.addProperty("num", parseInt(r.f("purchase_demand", "num")));
            if (r.seg.length == 1) {
                nextId++;
                all.add(w);
                return obj("msg", "添加成功", "id", i(w, "id"));
            }
            return msg("修改成功");
        }
        return null;
    }

    private JsonElement feedback(Req r) {
        if (!r.is("POST", "feedbacks")) return null;
        JsonObject u = r.user();
        // Feedback is only appended to the in-memory data. Nothing reads it back through the API,
        // and reset discards it.
        if (r.p("content").isEmpty()) throw new Fail("请填写反馈内容");
        arr(db, "feedbacks").add(obj("login", s(u, "login"), "name", r.p("name"), "content", r.p("content"),
                "email", r.p("email"), "created_at", isoNow()));
        return msg("感谢您的反馈");
    }

    // ---- wallet

    private JsonElement wallets(Req r) {
        JsonObject u = r.user();
        if (r.is("POST", "wallets", "money"))
            return obj("money", s(u, "money"), "msg", s(u, "wallet_password").isEmpty() ? "未激活" : "已激活", "tel", s(u, "tel"));
        if (r.is("POST", "wallets", "trade_list")) {
            List<JsonElement> t = new ArrayList<>();
            for (JsonElement e : arr(u, "trades")) t.add(0, e);
            JsonArray items = new JsonArray();
            for (JsonElement e : page(t, r, 10)) items.add(e);
            return obj("items", items);
        }
        if (r.is("POST", "wallets", "validate_mobile")) {
            String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
            u.addProperty("verification_code", code);
            // The code is only stored on the user, where set_password checks it and smsCode reads
            // it for tests. No SMS is sent, and each new request overwrites the previous code.
            return msg("验证码已发送至" + s(u, "tel"));
        }
        if (r.is("POST", "wallets", "set_password")) {
            String code = s(u, "verification_code"), pw = r.p("wallet_password");
            if (code.isEmpty() || !code.equals(r.p("validate_val"))) throw new Fail("验证码错误");
            if (pw.isEmpty() || !pw.equals(r.p("wallet_password_confirm"))) throw new Fail("两次输入的密码不一致");
            u.addProperty("wallet_password", pw);
            u.remove("verification_code");
            return msg("支付密码设置成功");
        }
        if (r.is("POST", "wallets", "generate_num")) {
            double amount = d(obj("m", r.p("money")), "m");
            if (amount <= 0) throw new Fail("请输入充值金额");
            String num = "CZ" + now("yyyyMMddHHmmss") + nextId++;
            arr(u, "topups").add(obj("num", num, "money", money(amount), "paid", false));
            return obj("num", num, "money", money(amount), "pay_url", r.base + "/pay/" + num, "msg", "充值单已生成");
        }
        if (r.is("POST", "wallets", "save_details")) {
            JsonObject t = byId(list(u, "topups"), "num", r.p("num"));
            if (t == null) throw new Fail("充值单不存在");
            // Nothing in this stub ever sets a top-up's paid flag, because the pay page only
            // displays the amount. Every generated top-up is therefore refused here, and the
            // balance grows only through order refunds on cancel.
            if (!b(t, "paid")) throw new Fail("支付未完成，余额未变更");
            return msg("充值成功");
        }
        return null;
    }

    // ---- pay page (billing stand-in)

    private String payPage(String num) {
        String title = "订单 " + num, amount = "", state = "未支付";
        for (JsonObject u : list(db, "users")) {
            JsonObject o = byId(list(u, "orders"), "num", num);
            if (o != null) {
                amount = money(goods(o) + d(o, "freight"));
                if (!s(o, "state").equals("wait_pay")) state = "订单状态：" + s(o, "state");
            }
            JsonObject t = byId(list(u, "topups"), "num", num);
            if (t != null) {
                title = "充值单 " + num;
                amount = s(t, "money");
            }
        }
        return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h3>" + title + "</h3><p>金额：￥" + amount
                + "</p><p id=\"state\">" + state + "</p><p>在线支付暂不可用，未收到付款。</p></body></html>";
    }
}
