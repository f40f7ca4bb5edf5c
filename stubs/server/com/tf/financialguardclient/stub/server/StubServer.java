/*
 * Stand-in for the app's back-end server (every endpoint of TPHttpRequest.RequsetApi under
 * /TFFinanceSafeWebService), for UpYun's form upload (POST /<bucket>, stored files served back by
 * GET), for the pages of the seeded news (GET of their url) and for the phone-location API
 * (GET /apistore/mobilephoneservice/mobilephone?tel=).
 * State lives in memory, seeded from one JSON data file (stubs/server-data.json). SMS codes are
 * printed on the console instead of being sent. Recharge payment is billing: it answers unpaid.
 */
package com.tf.financialguardclient.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer implements HttpHandler {

    /** Recharge payments succeed only when test code sets this. */
    public static volatile boolean paymentsAccepted = false;
    public static final String DEFAULT_DATA = "stubs/server-data.json";

    private static final String API = "/TFFinanceSafeWebService/services/";
    private static final String MOBILE = "/apistore/mobilephoneservice/mobilephone";
    private static final String PHONE = "1\\d{10}";

    interface Handler {
        JsonObject answer(Q q, JsonObject me) throws Exception;
    }

    /** The query parameters of a request. */
    static class Q extends HashMap<String, String> {
        String s(String k) {
            return containsKey(k) ? get(k) : "";
        }
    }

    private final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    /** phone -> {category, code, time sent} */
    private final Map<String, long[]> sms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private String host;

    public StubServer(int port, String dataFile) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port); see getPort() and stop(). */
    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        String dataFile = DEFAULT_DATA;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) dataFile = args[i + 1];
        }
        StubServer server = start(port, dataFile);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + " (data " + dataFile + ")");
    }

    private void routes() {
        // users and sessions
        on("POST common/sendCode", (q, me) -> {
            String phone = q.s("target"), cat = q.s("categoay");
            if (phone.isEmpty()) return result(-2);
            if (!phone.matches(PHONE)) return result(-3);
            if (!cat.equals("91") && !cat.equals("92")) return result(-1);
            if ((find("users", "phone", phone) == null) == cat.equals("92")) return result(-4);
            long[] last = sms.get(phone);
            if (last != null && System.currentTimeMillis() - last[2] < 60000) return result(-5);
            long code = 100000 + random.nextInt(900000);
            sms.put(phone, new long[]{Long.parseLong(cat), code, System.currentTimeMillis()});
            System.out.println("SMS to " + phone + ": your code is " + code);
            return result(1);
        });
        on("POST user/regist", (q, me) -> {
            String phone = q.s("userName"), pw = q.s("passwd");
            if (phone.isEmpty()) return result(-1);
            if (!phone.matches(PHONE)) return result(-11);
            if (pw.isEmpty()) return result(-2);
            if (pw.length() < 6 || pw.length() > 20) return result(-12);
            if (find("users", "phone", phone) != null) return result(-21);
            int code = smsCheck(phone, 91, q.s("smsCode"));
            if (code != 1) return result(code == 0 ? -4 : -14);
            JsonObject user = new JsonObject();
            user.addProperty("userId", nextId("users", "userId"));
            user.addProperty("phone", phone);
            user.addProperty("passwd", pw);
            user.addProperty("score", 0);
            user.addProperty("balance", 0.0);
            user.addProperty("status", "normal");
            data.getAsJsonArray("users").add(user);
            return result(1);
        });
        on("POST user/phoneLogin", (q, me) -> {
            String phone = q.s("userName"), pw = q.s("passwd");
            if (phone.isEmpty()) return result(-1);
            if (!phone.matches(PHONE)) return result(-11);
            if (pw.isEmpty()) return result(-2);
            if (q.s("clientType").isEmpty()) return result(-3);
            JsonObject user = find("users", "phone", phone);
            if (user == null) return result(-21);
            if (status(user) != 1) return result(status(user));
            // the app sends Base64 of the lower-case MD5 hex of the password
            String form = Base64.getEncoder().encodeToString(md5(s(user, "passwd")).getBytes(StandardCharsets.UTF_8));
            return pw.equals(form) ? login(user, q) : result(-22);
        });
        on("POST user/sequenceLogin", (q, me) -> {
            JsonObject user = find("users", "phone", q.s("userName"));
            if (user == null) return result(-21);
            if (status(user) != 1) return result(status(user));
            return !q.s("loginSequence").isEmpty() && q.s("loginSequence").equals(s(user, "loginSequence")) ? login(user, q) : result(-22);
        });
        on("POST user/forgotPasswd", (q, me) -> {
            String phone = q.s("userName"), pw = q.s("newPasswd");
            if (phone.isEmpty()) return result(-1);
            if (q.s("smsCode").isEmpty()) return result(-2);
            if (pw.isEmpty()) return result(-3);
            JsonObject user = find("users", "phone", phone);
            if (user == null) return result(-4);
            if (status(user) != 1) return result(status(user));
            if (pw.length() < 6 || pw.length() > 20) return result(-13);
            int code = smsCheck(phone, 92, q.s("smsCode"));
            if (code != 1) return result(code == 0 ? -22 : -12);
            user.addProperty("passwd", pw);
            return result(1);
        });
        user("POST userManager/updateLoginPwd", -100, (q, me) -> {
            String old = q.s("oldPwd"), pw = q.s("newPwd");
            if (old.isEmpty()) return result(-2);
            if (pw.isEmpty()) return result(-3);
            if (pw.length() < 6 || pw.length() > 20) return result(-13);
            if (!old.equals(s(me, "passwd"))) return result(-5);
            if (pw.equals(old)) return result(-6);
            me.addProperty("passwd", pw);
            return result(1);
        });
        user("POST userManager/findUserInfo", -100, (q, me) -> ok(userInfo(me)));
        user("POST userManager/updateClientId", -100, (q, me) -> {
            me.addProperty("clientId", q.s("clientId"));
            return result(1);
        });
        user("POST userManager/userFeedback", -100, (q, me) -> {
            JsonObject fb = record(q, me);
            data.getAsJsonArray("feedbacks").add(fb);
            return result(1);
        });

        // reports
        user("POST userManager/saveReprotRecord", -100, this::saveReport);
        user("POST userManager/saveReprotRecordNew", -100, this::saveReport);
        on("POST user/saveReprotRecordNoRegist", this::saveReport);
        user("POST userManager/getReportRecordHis", -100, (q, me) -> page(reports(r -> same(r, "userId", me)), q));
        on("POST user/getAnReportRecordHis", (q, me) -> page(reports(r -> s(r, "identity").equals(q.s("userName"))), q));
        on("POST user/findReportRecordById", (q, me) -> {
            JsonObject r = find("reports", "rpId", q.s("rpId"));
            return r == null ? result(-4) : ok(reportVo(r));
        });
        user("POST userManager/delReportRecord", -100, (q, me) -> removed("reports", "rpId", q.s("rpId"), me));
        user("POST userManager/setReportRecordScore", -101, (q, me) -> {
            JsonObject r = find("reports", "rpId", q.s("reportRecordId"));
            if (r == null || !same(r, "userId", me)) return result(-4);
            r.addProperty("score", q.s("score"));
            return result(1);
        });
        user("POST userManager/catchinfo", -100, (q, me) -> ok(array(all("catchinfos", c -> same(c, "userId", me)).stream()
                .map(c -> withFullUrl(c, "url")).collect(Collectors.toList()))));
        user("POST userManager/isRead", -100, (q, me) -> {
            JsonObject c = find("catchinfos", "catchId", q.s("rpId"));
            if (c == null || !same(c, "userId", me)) return result(-4);
            c.addProperty("isRead", "1");
            return result(1);
        });

        // messages and ranking
        user("POST userManager/getMsgTab", -100, (q, me) -> {
            JsonObject answer = page(sorted(all("messages",
                    m -> same(m, "userId", me) && s(m, "msgType").equals(q.s("msgType"))), "createTime"), q);
            // the app has no read call for messages: the ones handed out (the stored objects) are read
            for (JsonElement m : answer.getAsJsonObject("data").getAsJsonArray("dataList")) m.getAsJsonObject().addProperty("isRead", true);
            return answer;
        });
        user("POST userManager/delMsgTab", -100, (q, me) -> removed("messages", "msgId", q.s("msgId"), me));
        on("GET user/getRankingListTopTen", (q, me) -> {
            List<JsonObject> ranked = ranked();
            JsonArray top = new JsonArray();
            for (int i = 0; i < Math.min(10, ranked.size()); i++) top.add(rankItem(ranked.get(i), i + 1));
            return ok(top);
        });
        user("POST userManager/getRankingListUserSite", -100, (q, me) -> {
            int rank = ranked().indexOf(me) + 1;
            return ok(rank == 0 ? null : rankItem(me, rank));
        });

        // products, favourites, institutions, subscriptions
        on("POST user/recommendFinancialProducts", (q, me) -> {
            List<String> words = new ArrayList<>();
            for (String w : q.s("keyWords").split("[\\s,，、]+")) if (!w.isEmpty()) words.add(w);
            return ok(products(all("products", p -> words.stream().anyMatch(w -> s(p, "name").contains(w)
                    || s(find("groups", "fgId", s(p, "fgId")), "name").contains(w))), q.s("userId")));
        });
        user("POST userManager/getUserFavorite", -100, (q, me) -> ok(products(all("products",
                p -> isFavorite(p, s(me, "userId"))), s(me, "userId"))));
        user("POST userManager/addFavorite", -100, (q, me) -> {
            JsonObject p = find("products", "fpId", q.s("resId"));
            if (p == null) return result(-4);
            if (!isFavorite(p, s(me, "userId"))) data.getAsJsonArray("favorites").add(pair(me, "fpId", p));
            return result(1);
        });
        user("POST userManager/cancelFavorite", -100, (q, me) -> removed("favorites", "fpId", q.s("resId"), me));
        on("POST user/findFinancialGroupByPosition", (q, me) -> {
            double lat = Double.parseDouble(q.s("laitude")), lng = Double.parseDouble(q.s("longitude"));
            double area = Double.parseDouble(q.s("area"));
            List<JsonObject> near = all("groups", g -> distance(lat, lng, g) <= area);
            near.sort(Comparator.comparingDouble(g -> distance(lat, lng, g)));
            return ok(array(near));
        });
        on("GET user/findFinancialGroup", (q, me) -> ok(array(all("groups", g -> true))));
        on("POST user/findFinancialGroupProductsByGroupId", (q, me) -> {
            JsonObject group = find("groups", "fgId", q.s("groupId"));
            if (group == null) return result(-4);
            JsonArray products = new JsonArray();
            for (JsonObject p : all("products", p -> same(p, "fgId", group))) {
                JsonObject vo = copy(p);
                vo.add("financialGroupVo", group);
                products.add(vo);
            }
            return ok(products);
        });
        user("POST userManager/addConcern", -100, (q, me) -> {
            JsonObject group = find("groups", "fgId", q.s("rpId"));
            if (group == null) return result(-4);
            if (all("concerns", c -> same(c, "userId", me) && same(c, "fgId", group)).isEmpty()) {
                data.getAsJsonArray("concerns").add(pair(me, "fgId", group));
            }
            return result(1);
        });
        user("POST userManager/cancelConcern", -100, (q, me) -> removed("concerns", "fgId", q.s("rpId"), me));
        user("GET userManager/getFinancialGroupByUser", -100, (q, me) -> ok(array(all("groups",
                g -> !all("concerns", c -> same(c, "userId", me) && same(c, "fgId", g)).isEmpty()))));

        // wallet and paid look-ups
        user("POST userManager/createCusOrderForRecharge", -100, (q, me) ->
                ok(order(me, "R", "1", "1", money(Double.parseDouble(q.s("orderPrice"))), "支付宝充值")));
        user("POST userManager/payForCusOrder", -100, (q, me) -> {
            JsonObject o = find("orders", "orderNo", q.s("orderNo"));
            if (o == null || !same(o, "userId", me) || !s(o, "orderType").equals("1") || !s(o, "status").equals("unpaid")) {
                return result(-4);
            }
            if (!paymentsAccepted) return result(-3);
            pay(o, me, Double.parseDouble(s(o, "orderPrice")));
            return result(1);
        });
        user("POST userManager/createCusOrderForConsume", -100, (q, me) -> {
            JsonObject lookup = data.getAsJsonObject("lookups").getAsJsonObject(q.s("keyCode"));
            if (lookup == null) return result(-1);
            JsonObject o = order(me, "C", "2", "3", s(lookup, "price"), s(lookup, "remark"));
            o.addProperty("keyCode", q.s("keyCode"));
            return ok(o);
        });
        user("POST userManager/check", -100, (q, me) -> {
            JsonObject o = find("orders", "orderNo", q.s("orderNo"));
            if (o == null || !same(o, "userId", me) || !s(o, "keyCode").equals(q.s("keyCode")) || !s(o, "status").equals("unpaid")) {
                return result(-4);
            }
            JsonArray records = records(q);
            if (records.size() == 0) return result(-10);
            double price = Double.parseDouble(s(o, "orderPrice"));
            if (me.get("balance").getAsDouble() < price) return result(-2);
            o.addProperty("keyWords", q.s("keyWords"));
            pay(o, me, -price);
            return ok(records);
        });
        user("POST userManager/search", -100, (q, me) -> {
            if (!data.getAsJsonObject("lookups").has(q.s("keyCode"))) return result(-1);
            boolean paid = !all("orders", o -> same(o, "userId", me) && s(o, "status").equals("paid")
                    && s(o, "keyCode").equals(q.s("keyCode")) && s(o, "keyWords").equals(q.s("keyWords"))).isEmpty();
            return ok(paid ? records(q) : null);
        });
        user("POST userManager/getCusOrderHis", -100, (q, me) -> page(sorted(all("orders",
                o -> same(o, "userId", me) && s(o, "status").equals("paid")), "lastModifyTime"), q));
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String type = "application/json; charset=UTF-8";
        int status = 200;
        byte[] body;
        try {
            Q q = new Q();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            if (path.startsWith(API)) {
                Handler h = routes.get(method + " " + path.substring(API.length()));
                body = h == null ? null : h.answer(q, null).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(MOBILE)) {
                body = location(q.s("tel")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (method.equals("POST")) {
                JsonObject answer = upload(path.substring(1), ex);
                status = answer.get("code").getAsInt();
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject news = find("catchinfos", "url", path);
                if (news != null) {
                    body = ("<html><head><meta charset=\"UTF-8\"><title>" + s(news, "title") + "</title></head><body><h3>"
                            + s(news, "title") + "</h3><p>" + s(news, "content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else {
                    body = files.get(path);
                    type = "application/octet-stream";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = result(-500).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) status = 404;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private void on(String route, Handler h) {
        routes.put(route, h);
    }

    /** A userManager call: userId and token must name a logged-in user, else timeoutCode. */
    private void user(String route, int timeoutCode, Handler h) {
        on(route, (q, me) -> {
            JsonObject user = find("users", "userId", q.s("userId"));
            boolean valid = user != null && !q.s("token").isEmpty() && q.s("token").equals(s(user, "userToken"));
            return valid ? h.answer(q, user) : result(timeoutCode);
        });
    }

    // ---- users ----

    private static int status(JsonObject user) {
        return s(user, "status").equals("locked") ? -24 : s(user, "status").equals("deleted") ? -23 : 1;
    }

    private JsonObject login(JsonObject user, Q q) {
        user.addProperty("userToken", UUID.randomUUID().toString());
        user.addProperty("loginSequence", UUID.randomUUID().toString());
        user.addProperty("udid", q.s("udid"));
        return ok(userInfo(user));
    }

    /** 1 when the code is the one sent for this phone and purpose (then used up), 0 wrong, -1 expired. */
    private int smsCheck(String phone, long cat, String code) {
        long[] sent = sms.get(phone);
        if (sent == null || sent[0] != cat || !String.valueOf(sent[1]).equals(code)) return 0;
        if (System.currentTimeMillis() - sent[2] > 10 * 60000) return -1;
        sms.remove(phone);
        return 1;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject vo = new JsonObject();
        for (String k : new String[]{"userId", "userToken", "phone", "udid", "loginSequence", "score", "balance"}) {
            vo.add(k, user.get(k));
        }
        vo.addProperty("userName", s(user, "phone"));
        vo.addProperty("msgCount", all("messages", m -> same(m, "userId", user) && !m.get("isRead").getAsBoolean()).size());
        vo.addProperty("favoriteTimes", all("favorites", f -> same(f, "userId", user)).size());
        vo.addProperty("reportTimes", all("reports", r -> same(r, "userId", user)).size());
        int rank = ranked().indexOf(user) + 1;
        vo.addProperty("ranking", rank == 0 ? null : rank);
        return vo;
    }

    /** Users with at least one report, best score first. */
    private List<JsonObject> ranked() {
        List<JsonObject> ranked = all("users", u -> !all("reports", r -> same(r, "userId", u)).isEmpty());
        ranked.sort(Comparator.comparingInt((JsonObject u) -> -u.get("score").getAsInt()).thenComparingLong(u -> u.get("userId").getAsLong()));
        return ranked;
    }

    private JsonObject rankItem(JsonObject user, int rank) {
        List<JsonObject> reports = sorted(all("reports", r -> same(r, "userId", user)), "createTime");
        JsonObject item = new JsonObject();
        item.addProperty("rank", String.valueOf(rank));
        item.addProperty("lastReportTime", s(reports.get(0), "createTime"));
        item.addProperty("validCount", String.valueOf(reports.stream().filter(r -> !s(r, "processResult").isEmpty()).count()));
        item.addProperty("phone", s(user, "phone"));
        item.addProperty("result", s(user, "score"));
        return item;
    }

    // ---- reports ----

    /** Saves a report with every request parameter but the token; keyWords is kept as keyword. */
    private JsonObject saveReport(Q q, JsonObject me) {
        JsonObject r = record(q, me);
        r.addProperty("rpId", nextId("reports", "rpId"));
        r.add("keyword", r.remove("keyWords"));
        r.addProperty("processResult", "");
        r.addProperty("score", "");
        data.getAsJsonArray("reports").add(r);
        return result(1);
    }

    private JsonObject record(Q q, JsonObject me) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("token")) r.addProperty(e.getKey(), e.getValue());
        }
        r.add("userId", me == null ? null : me.get("userId"));
        r.addProperty("createTime", now());
        return r;
    }

    private List<JsonObject> reports(Predicate<JsonObject> which) {
        return sorted(all("reports", which), "createTime").stream().map(this::reportVo).collect(Collectors.toList());
    }

    /** The report with its count of unread news and its picture path made a full URL. */
    private JsonObject reportVo(JsonObject r) {
        JsonObject vo = withFullUrl(r, "imgs");
        vo.addProperty("newsCount", String.valueOf(all("catchinfos", c -> same(c, "rpId", r) && !s(c, "isRead").equals("1")).size()));
        return vo;
    }

    /** A copy whose path under key (one this server serves, "/...") is made a full URL on this server. */
    private JsonObject withFullUrl(JsonObject o, String key) {
        JsonObject vo = copy(o);
        if (s(o, key).startsWith("/")) vo.addProperty(key, host + s(o, key));
        return vo;
    }

    // ---- products, institutions ----

    private boolean isFavorite(JsonObject product, String userId) {
        return !all("favorites", f -> s(f, "userId").equals(userId) && same(f, "fpId", product)).isEmpty();
    }

    /** The products with isFavorite 1 (a favourite of this user) or 2. */
    private JsonArray products(List<JsonObject> products, String userId) {
        JsonArray vos = new JsonArray();
        for (JsonObject p : products) {
            JsonObject vo = copy(p);
            vo.addProperty("isFavorite", isFavorite(p, userId) ? 1 : 2);
            vos.add(vo);
        }
        return vos;
    }

    /** Great-circle distance in metres from the point to the institution. */
    private static double distance(double lat, double lng, JsonObject group) {
        double lat2 = Math.toRadians(Double.parseDouble(s(group, "laitude"))), lat1 = Math.toRadians(lat);
        double dLng = Math.toRadians(Double.parseDouble(s(group, "longitude")) - lng);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- wallet ----

    private JsonObject order(JsonObject me, String prefix, String orderType, String payType, String price, String remark) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", data.getAsJsonArray("orders").size() + 1));
        o.add("userId", me.get("userId"));
        o.addProperty("orderType", orderType);
        o.addProperty("payType", payType);
        o.addProperty("orderPrice", price);
        o.addProperty("remark", remark);
        o.addProperty("status", "unpaid");
        o.addProperty("lastModifyTime", now());
        data.getAsJsonArray("orders").add(o);
        return o;
    }

    private void pay(JsonObject order, JsonObject me, double amount) {
        me.addProperty("balance", Math.round((me.get("balance").getAsDouble() + amount) * 100) / 100.0);
        order.addProperty("status", "paid");
        order.addProperty("lastModifyTime", now());
    }

    /** The look-up records of the key code whose name contains the key words or is contained in them. */
    private JsonArray records(Q q) {
        JsonObject lookup = data.getAsJsonObject("lookups").getAsJsonObject(q.s("keyCode"));
        String words = q.s("keyWords"), nameKey = s(lookup, "nameKey");
        JsonArray found = new JsonArray();
        for (JsonElement e : lookup.getAsJsonArray("records")) {
            String name = s(e.getAsJsonObject(), nameKey);
            if (!words.isEmpty() && (name.contains(words) || words.contains(name))) found.add(e);
        }
        return found;
    }

    // ---- UpYun form upload and phone location ----

    private JsonObject upload(String bucket, HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (head > 0 && m.find() && m.start() < head) form.put(m.group(1), part.substring(head + 4, part.length() - 2));
        }
        String policy = form.get("policy");
        JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (!md5(policy + "&" + s(data, "formApiKey")).equals(form.get("signature"))) {
            answer.addProperty("code", 401);
            answer.addProperty("message", "Not accept, signature error");
        } else if (!bucket.equals(s(p, "bucket")) || p.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) {
            answer.addProperty("code", 403);
            answer.addProperty("message", "Not accept, policy error");
        } else if (!form.containsKey("file")) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "Not accept, no file");
        } else {
            // save-key is used literally as the stored path, whereas UpYun expands placeholders in
            // it such as {year} or {filename}.
            files.put("/" + bucket + s(p, "save-key"), form.get("file").getBytes(StandardCharsets.ISO_8859_1));
            answer.addProperty("code", 200);
            answer.addProperty("message", "ok");
            answer.addProperty("url", s(p, "save-key"));
            answer.addProperty("time", System.currentTimeMillis() / 1000);
        }
        return answer;
    }

    /** The province of the longest matching number prefix. */
    private JsonObject location(String tel) {
        JsonObject answer = new JsonObject(), ret = new JsonObject();
        JsonObject prefixes = data.getAsJsonObject("phonePrefixes");
        for (int n = 7; n >= 3 && tel.matches(PHONE) && !ret.has("province"); n--) {
            if (prefixes.has(tel.substring(0, n))) {
                ret.addProperty("phone", tel);
                ret.addProperty("province", s(prefixes, tel.substring(0, n)));
            }
        }
        answer.addProperty("errNum", ret.has("province") ? 0 : -1);
        answer.addProperty("errMsg", ret.has("province") ? "success" : "unknown phone number");
        answer.add("retData", ret);
        return answer;
    }

    // ---- state helpers ----

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Whether a holds the same value under key as b holds under key (userId, fgId, fpId, rpId). */
    private static boolean same(JsonObject a, String key, JsonObject b) {
        return !s(a, key).isEmpty() && s(a, key).equals(s(b, key));
    }

    private List<JsonObject> all(String list, Predicate<JsonObject> which) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (which.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        }
        return found;
    }

    private JsonObject find(String list, String key, String value) {
        List<JsonObject> found = all(list, o -> !value.isEmpty() && s(o, key).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the user's entry whose key has the value: 1, or -4 when there is none. */
    private JsonObject removed(String list, String key, String value, JsonObject me) {
        for (Iterator<JsonElement> it = data.getAsJsonArray(list).iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (s(o, key).equals(value) && same(o, "userId", me)) {
                it.remove();
                return result(1);
            }
        }
        return result(-4);
    }

    private long nextId(String list, String key) {
        long max = 0;
        for (JsonElement e : data.getAsJsonArray(list)) max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        return max + 1;
    }

    /** Newest first by the given time field (millis or "yyyy-MM-dd HH:mm:ss"). */
    private static List<JsonObject> sorted(List<JsonObject> list, String timeKey) {
        list.sort(Comparator.comparing((JsonObject o) -> String.format("%20s", s(o, timeKey))).reversed());
        return list;
    }

    private static JsonObject pair(JsonObject me, String key, JsonObject target) {
        JsonObject o = new JsonObject();
        o.add("userId", me.get("userId"));
        o.add(key, target.get(key));
        return o;
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonObject page(List<JsonObject> list, Q q) {
        int size = Integer.parseInt(q.s("pageUtil")), from = Math.max(0, Math.min(list.size(), (Integer.parseInt(q.s("curPage")) - 1) * size));
        JsonObject page = new JsonObject();
        page.add("dataList", array(list.subList(from, Math.min(list.size(), from + size))));
        page.addProperty("totalData", list.size());
        return ok(page);
    }

    private static JsonObject result(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        return r;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = result(1);
        r.add("data", data);
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String md5(String text) {
        return DigestUtils.md5Hex(text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
