/*
 * Stand-in for the two servers the app talks to, for tests and local runs (JDK only, 127.0.0.1):
 * the campus app server (/dev-api/mobile/..., answers from dataDir/app/<path>.json) and the
 * sign-in server (/authserver/..., accounts and app secrets from dataDir/auth.json).
 * A user's profile, sign-in profile and card balance are those beside the account in auth.json;
 * the waiting count is counted from the matching waitTaskList; each user's collection starts
 * from app/main/myCollect.json.
 * Data is read once at start; what the app writes changes only the in-memory copy.
 * Run: java stubs/campus/CampusServer.java stubs/campus/data 8655
 */
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class CampusServer {
    private static final String APP = "/dev-api/mobile/", AUTH = "/authserver/";
    private final HttpServer server;
    private final Map<String, Object> data = new HashMap<>();
    private final Path dir;
    private final Map<String, Object> secrets = new HashMap<>();
    /** user -> its entry in auth.json (password, profiles, balance); user -> collection. */
    private final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private final Map<String, List<Object>> collects = new HashMap<>();
    private final Set<String> removed = new HashSet<>();
    /** code -> user; sign-in token -> user; app token -> sign-in token. */
    private final Map<String, String> codes = new HashMap<>(), signTokens = new HashMap<>(), appTokens = new HashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>(), opinions = new CopyOnWriteArrayList<>();
    private int counter;
    /** Paths whose requests go unanswered and are cut off, as by a network fault, until reset(). */
    public final Set<String> cutOff = Collections.synchronizedSet(new HashSet<>());

    private CampusServer(Path dir, int port) throws Exception {
        this.dir = dir;
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @SuppressWarnings("unchecked")
    private void load() throws Exception {
        Path app = dir.resolve("app");
        try (Stream<Path> files = Files.walk(app)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json"))::iterator) {
                String key = app.relativize(f).toString().replace('\\', '/');
                data.put(key.substring(0, key.length() - 5), parse(read(f)));
            }
        }
        data.putIfAbsent("main/myCollect", new ArrayList<>());
        Map<String, Object> auth = (Map<String, Object>) parse(read(dir.resolve("auth.json")));
        secrets.putAll((Map<String, Object>) auth.get("apps"));
        for (Object u : (List<Object>) auth.get("users"))
            profiles.put(s(((Map<?, ?>) u).get("username")), (Map<String, Object>) u);
    }

    /** Forgets all that was written and every session, and reads the data folder again. */
    public synchronized void reset() {
        for (Map<?, ?> map : Arrays.asList(data, secrets, profiles, collects, codes, signTokens, appTokens)) map.clear();
        removed.clear();
        cutOff.clear();
        requests.clear();
        opinions.clear();
        counter = 0;
        try {
            load();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static CampusServer start(Path dataDir, int port) {
        try {
            return new CampusServer(dataDir, port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** "METHOD /path?query" of every request received. */
    public List<String> requests() { return requests; }

    /** Bodies posted to user/submitOpinion. */
    public List<String> opinions() { return opinions; }

    public static void main(String[] args) {
        CampusServer s = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String m = ex.getRequestMethod(), path = uri.getPath();
            requests.add(m + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getQuery()));
            if (cutOff.contains(path)) {
                ex.close();
                return;
            }
            Map<String, String> q = form(uri.getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                if (path.startsWith(APP)) app(ex, m, path.substring(APP.length()).replaceAll("/+$", ""), q, body);
                else if (path.startsWith(AUTH)) auth(ex, m, path.substring(AUTH.length()), q, body);
                else send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            try { send(ex, 500, "text/plain", String.valueOf(e)); } catch (Exception ignored) { }
        }
    }

    // ---- app server ----

    @SuppressWarnings("unchecked")
    private void app(HttpExchange ex, String m, String p, Map<String, String> q, String body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String appToken = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
        String signToken = appTokens.get(appToken);
        boolean live = signToken != null && signTokens.containsKey(signToken);
        String user = live ? signTokens.get(signToken) : null;
        if (p.matches("(user|main|lost|wallet|select|schedule)/.*")
                && !p.matches("user/(login|tokenOut|agreementList|updateApkList)") && !live) {
            reply(ex, 401, "登录状态已过期", null, false);
            return;
        }
        Map<String, Object> b = body.trim().startsWith("{") ? (Map<String, Object>) parse(body) : new HashMap<>();
        List<Object> collect = user == null ? null
                : collects.computeIfAbsent(user, k -> new ArrayList<>((List<Object>) data.get("main/myCollect")));
        if (p.equals("user/login")) {
            String t = s(b.get("token"));
            if (signTokens.containsKey(t)) {
                String nt = newId();
                appTokens.put(nt, t);
                ok(ex, nt);
            } else reply(ex, 500, "统一身份认证失败", null, false);
        } else if (p.equals("user/tokenOut")) {
            ok(ex, signTokens.containsKey(s(b.get("token"))) ? "token有效" : "token过期");
        } else if (p.equals("user/accountOff")) {
            removed.add(user);
            signTokens.values().removeIf(user::equals);
            ok(ex, null);
        } else if (p.equals("user/submitOpinion")) {
            opinions.add(body);
            ok(ex, null);
        } else if (p.equals("user/info")) {
            ok(ex, profiles.get(user).get("info"));
        } else if (p.equals("user/getDgutUserInfo")) {
            String owner = signTokens.get(s(b.get("token")));
            if (owner == null) reply(ex, 500, "token无效", null, false);
            else ok(ex, profiles.get(owner).get("dgutInfo"));
        } else if (p.equals("main/getCardPayCode")) {
            String owner = signTokens.get(q.get("token"));
            if (owner == null) reply(ex, 500, "一卡通登录已失效", null, false);
            else {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("balance", profiles.get(owner).get("balance"));
                o.put("qrCode", "DGPAY-" + owner + "-" + (++counter));
                ok(ex, o);
            }
        } else if (p.startsWith("user/waitTaskTotal/") && data.get(p.replace("waitTaskTotal", "waitTaskList")) instanceof List) {
            Map<String, String> waiting = new HashMap<>(q);
            waiting.putIfAbsent("type", "1");
            ok(ex, filter((List<Object>) data.get(p.replace("waitTaskTotal", "waitTaskList")), waiting).size());
        } else if (p.equals("main/myCollect")) {
            ok(ex, view(collect, q));
        } else if (p.equals("main/collectAdd")) {
            Object id = b.get("tagId"), app = null;
            for (Map.Entry<String, Object> e : data.entrySet())
                if (app == null && (e.getKey().startsWith("main/appList") || e.getKey().equals("main/getAllApp")))
                    app = find(e.getValue(), id);
            if (app == null) reply(ex, 500, "应用不存在", null, false);
            else {
                if (find(collect, id) == null) collect.add(app);
                ok(ex, null);
            }
        } else if (p.startsWith("main/collectDel/")) {
            remove(collect, p.substring(p.lastIndexOf('/') + 1));
            ok(ex, null);
        } else if (p.startsWith("main/isCollect/")) {
            ok(ex, find(collect, p.substring(p.lastIndexOf('/') + 1)) != null);
        } else if (p.startsWith("lost/del/")) {
            String id = p.substring(p.lastIndexOf('/') + 1);
            for (String k : new String[]{"lost/myList", "lost/list"}) {
                Object v = data.get(k);
                if (v instanceof Map) {
                    Map<String, Object> o = (Map<String, Object>) v;
                    List<Object> rows = (List<Object>) o.get("rows");
                    if (rows != null && remove(rows, id) && o.get("total") instanceof Number)
                        o.put("total", ((Number) o.get("total")).longValue() - 1);
                } else if (v instanceof List) remove((List<Object>) v, id);
            }
            ok(ex, null);
        } else if (!m.equals("GET") && !data.containsKey(p)) {
            ok(ex, null);
        } else if (!data.containsKey(p)) {
            reply(ex, 404, "接口不存在", null, false);
        } else ok(ex, view(data.get(p), q));
    }

    /** Filters a list (or an object's rows) by the query params naming item fields, and pages it. */
    @SuppressWarnings("unchecked")
    private static Object view(Object v, Map<String, String> q) {
        if (v instanceof Map && ((Map<?, ?>) v).get("rows") instanceof List) {
            Map<String, Object> o = new LinkedHashMap<>((Map<String, Object>) v);
            List<Object> all = filter((List<Object>) o.get("rows"), q);
            o.put("total", (long) all.size());
            o.put("rows", page(all, q));
            return o;
        }
        return v instanceof List ? page(filter((List<Object>) v, q), q) : v;
    }

    private static List<Object> filter(List<Object> items, Map<String, String> q) {
        List<Object> out = new ArrayList<>(items);
        for (Map.Entry<String, String> e : q.entrySet()) {
            String k = e.getKey(), want = e.getValue();
            if (want.isEmpty() || k.matches("pageNum|pageNumber|pageSize")
                    || items.stream().noneMatch(i -> i instanceof Map && ((Map<?, ?>) i).containsKey(k))) continue;
            out.removeIf(i -> {
                Object f = i instanceof Map ? ((Map<?, ?>) i).get(k) : null;
                if (f instanceof String) return !((String) f).contains(want);
                if (f instanceof Number) {
                    try { return ((Number) f).doubleValue() != Double.parseDouble(want); } catch (NumberFormatException x) { return true; }
                }
                return f == null || !f.toString().equals(want);
            });
        }
        return out;
    }

    private static List<Object> page(List<Object> items, Map<String, String> q) {
        String n = q.getOrDefault("pageNum", q.get("pageNumber"));
        if (n == null || n.isEmpty()) return items;
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 20;
        int from = Math.min(items.size(), Math.max(0, (Integer.parseInt(n) - 1) * size));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /** The item with that id in a list, an object's rows, or the `data` lists of sections. */
    private static Object find(Object v, Object id) {
        if (v instanceof Map) return find(((Map<?, ?>) v).get("rows"), id);
        if (!(v instanceof List)) return null;
        for (Object i : (List<?>) v) {
            if (i instanceof Map && s(((Map<?, ?>) i).get("id")).equals(s(id))) return i;
            Object f = i instanceof Map ? find(((Map<?, ?>) i).get("data"), id) : null;
            if (f != null) return f;
        }
        return null;
    }

    private static boolean remove(List<Object> items, String id) {
        return items.removeIf(i -> i instanceof Map && s(((Map<?, ?>) i).get("id")).equals(id));
    }

    private void ok(HttpExchange ex, Object d) throws Exception { reply(ex, 200, "操作成功", d, true); }

    private void reply(HttpExchange ex, int code, String msg, Object d, boolean withData) throws Exception {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", code);
        o.put("msg", msg);
        if (withData) o.put("data", d);
        send(ex, 200, "application/json", json(o));
    }

    // ---- sign-in server ----

    private void auth(HttpExchange ex, String m, String p, Map<String, String> q, String body) throws Exception {
        Map<String, String> f = form(body);
        if (body.trim().startsWith("{")) for (Map.Entry<?, ?> e : ((Map<?, ?>) parse(body)).entrySet())
            f.put(s(e.getKey()), s(e.getValue()));
        if (p.equals("mobile/getTokenByCode")) {
            String appId = s(f.get("appId")), code = s(f.get("code")), sign = s(f.get("sign")).replace(' ', '+');
            Object secret = secrets.get(appId);
            String err = !codes.containsKey(code) ? "code无效" : secret == null || !sign.equals(sign(appId + code + secret)) ? "签名错误" : "";
            String token = "";
            if (err.isEmpty()) signTokens.put(token = newId(), codes.remove(code));
            send(ex, 200, "application/json", "{\"token\":\"" + token + "\",\"errMsg\":\"" + err + "\"}");
        } else if (p.equals("mobile/logout")) {
            signTokens.remove(s(f.get("token")));
            send(ex, 200, "application/json", "{\"code\":200}");
        } else if (p.equals("mobile/auth")) {
            redirect(ex, "/authserver/login?login_type=mobileLogin&appId=" + URLEncoder.encode(s(q.get("appId")), "UTF-8"));
        } else if (p.equals("login") && m.equals("POST")) {
            String user = s(f.get("username"));
            if (!removed.contains(user) && profiles.containsKey(user) && s(profiles.get(user).get("password")).equals(f.get("password"))) {
                String code = newId();
                codes.put(code, user);
                redirect(ex, "/authserver/mobile/default.html#mobile_code=" + code);
            } else loginPage(ex, s(f.get("appId")), "用户名或密码错误");
        } else if (p.equals("login")) {
            loginPage(ex, s(q.get("appId")), "");
        } else if (p.equals("mobile/default.html")) {
            send(ex, 200, "text/html", "<html><body></body></html>");
        } else send(ex, 404, "text/plain", "not found");
    }

    private static void loginPage(HttpExchange ex, String appId, String alert) throws Exception {
        send(ex, 200, "text/html", "<html><body><form method=\"post\" action=\"/authserver/login\">"
                + "<input type=\"hidden\" name=\"appId\" value=\"" + appId.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\">"
                + "<input id=\"username\" name=\"username\"><input id=\"password\" name=\"password\" type=\"password\">"
                + "<input id=\"rememberMe\" name=\"rememberMe\" type=\"checkbox\"><div id=\"alert-box\">" + alert + "</div>"
                + "<button id=\"login_submit\" type=\"submit\">登录</button></form></body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws Exception {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    /** Base64(MD5(text)), as the app signs. */
    static String sign(String text) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, String text) throws Exception {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.trim().startsWith("{")) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return Long.toString(((Double) o).longValue());
        return o == null ? "" : o.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String read(Path f) throws Exception { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

    // ---- tiny JSON: Map / List / String / Long / Double / Boolean / null ----

    static Object parse(String text) {
        return value(text, new int[]{0});
    }

    private static Object value(String t, int[] at) {
        ws(t, at);
        char c = t.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            while (ws(t, at) != '}') {
                String k = (String) value(t, at);
                ws(t, at);
                at[0]++;
                m.put(k, value(t, at));
                if (ws(t, at) == ',') at[0]++;
            }
            at[0]++;
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            while (ws(t, at) != ']') {
                l.add(value(t, at));
                if (ws(t, at) == ',') at[0]++;
            }
            at[0]++;
            return l;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; (c = t.charAt(at[0]++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                c = t.charAt(at[0]++);
                if (c == 'u') { sb.append((char) Integer.parseInt(t.substring(at[0], at[0] + 4), 16)); at[0] += 4; }
                else sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(at[0])) < 0) at[0]++;
        String w = t.substring(start, at[0]);
        if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
        if (w.equals("null")) return null;
        return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
    }

    private static char ws(String t, int[] at) {
        while (Character.isWhitespace(t.charAt(at[0]))) at[0]++;
        return t.charAt(at[0]);
    }

    static String json(Object v) {
        if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) return String.valueOf(v);
        if (v instanceof Number) return s(v);
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(json(s(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
