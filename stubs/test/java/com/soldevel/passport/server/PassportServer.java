// Stand-in for the passport sign-in service and its upload server (not rebuilt): a JDK HttpServer
// on 127.0.0.1. Runs point http.proxyHost/http.proxyPort at it, so the app's own
// http://www.login.example/... and http://upload.example/... URLs arrive here. In-memory accounts,
// guests, third-party links (a Facebook link's id comes back as fbid), sessions, customer-service
// questions and uploaded images; after three wrong passwords an account needs the code of a captcha
// image (GET /security/captcha/{n}).
// Replies are {"ret":0,"data":{...}} or {"ret":N,"msg":...}.
package com.soldevel.passport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class PassportServer {
    static final int INVALID_PARAMS = 1, NOT_FOUND = 2, WRONG_PASSWORD = 3, CAPTCHA_REQUIRED = 4, CAPTCHA_WRONG = 5,
            USERNAME_EXISTED = 6, INVALID_USERNAME = 7;
    static final int CAPTCHA_AFTER_FAILURES = 3;

    static final class Account {
        final String uid;
        final String username;
        String password;
        boolean guest;
        final List<String> links = new ArrayList<>();
        final List<JSONObject> questions = new ArrayList<>();

        Account(String uid, String username, String password, boolean guest) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.guest = guest;
        }
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> thirdSids = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Each handled form call, "path form", oldest first. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** Check notices, the ad url, the ad's callback page and the push notice that sign-ins hand out; a run sets them. */
    public JSONArray checks = new JSONArray();
    public String adUrl = "";
    public String adCallback = "";
    public JSONObject notice;
    private int nextUid = 10001;

    public PassportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends this JVM's plain HTTP through the server, as an HTTP proxy would. */
    public PassportServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public synchronized void addAccount(String username, String password) {
        account(username, password, false);
    }

    public synchronized String captchaCode(String id) {
        return captchas.get(id);
    }

    /** A third-party sign-in link's sid for that user, as the third party's page would give. */
    public synchronized String issueThirdSid(String username) {
        String sid = Long.toHexString(random.nextLong());
        thirdSids.put(sid, account(username, "", false));
        return sid;
    }

    /** Customer service answers the account's question: it moves to the resolved list. */
    public synchronized void answer(String username, int questionIndex, String text) throws JSONException {
        JSONObject question = accounts.get(username).questions.get(questionIndex);
        question.put("replies", new JSONArray().put(new JSONObject().put("time", now()).put("reply", text)
                .put("id", question.getInt("id")).put("title", question.getString("title"))).toString());
        question.put("resolved", true);
        question.put("replied_at", System.currentTimeMillis() / 1000);
    }

    private Account account(String username, String password, boolean guest) {
        Account account = accounts.get(username);
        if (account == null) {
            account = new Account(String.valueOf(nextUid++), username, password, guest);
            accounts.put(username, account);
        }
        return account;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost() : "";
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/security/captcha/")) {
                send(exchange, 200, "image/png", captcha(path.substring("/security/captcha/".length())));
            } else if (host.startsWith("upload.") && path.equals("/upimg.php")) {
                send(exchange, 200, "application/json", upload(host, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.startsWith("upload.") && images.containsKey(path)) {
                send(exchange, 200, "image/jpeg", images.get(path));
            } else if (path.startsWith("/api/")) {
                String form = new String(body, StandardCharsets.UTF_8);
                JSONObject reply = api(path, parse(form));
                log.add(path + " " + form);
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("GET") && !path.equals("/favicon.ico")) {
                String page = "<html><head><title>" + path + "</title></head><body>" + path + "</body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject upload(String host, byte[] image) throws JSONException {
        String path = "/img/" + images.size() + ".jpg";
        images.put(path, image);
        return new JSONObject().put("url", "http://" + host + path);
    }

    /** A PNG of the code drawn with a 3x5 pixel font, each pixel 4x4. */
    private synchronized byte[] captcha(String id) throws IOException {
        String[] font = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(id, code);
        BufferedImage image = new BufferedImage(4 * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int d = 0; d < code.length(); d++) {
            String glyph = font[code.charAt(d) - '0'];
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') {
                    for (int dx = 0; dx < 4; dx++) {
                        for (int dy = 0; dy < 4; dy++) {
                            image.setRGB(4 + d * 16 + (i % 3) * 4 + dx, 4 + (i / 3) * 4 + dy, 0x1A237E);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static JSONObject error(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private JSONObject signedIn(Account account) throws JSONException {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, account);
        JSONObject data = new JSONObject().put("uid", account.uid).put("sid", sid).put("uname", account.username)
                .put("guest", account.guest).put("bindphone", false).put("checks", new JSONArray(checks.toString()))
                .put("ad_url", adUrl).put("ad_callback", adCallback).putOpt("notice", notice);
        for (String link : account.links) {
            if (link.startsWith("fb:")) {
                data.put("fbid", link.substring(3));
            }
        }
        return new JSONObject().put("ret", 0).put("data", data);
    }

    private synchronized JSONObject api(String path, Map<String, String> form) throws JSONException {
        String username = form.getOrDefault("username", "");
        Account session = sessions.get(form.getOrDefault("sid", ""));
        if (session != null && !session.uid.equals(form.get("uid"))) {
            session = null;
        }
        switch (path) {
            case "/api/signin": {
                Account account = accounts.get(username);
                if (username.isEmpty()) {
                    return error(INVALID_PARAMS, "username required");
                }
                if (account == null || account.guest) {
                    return error(NOT_FOUND, "no such account");
                }
                if (failures.getOrDefault(username, 0) >= CAPTCHA_AFTER_FAILURES) {
                    String captcha = form.getOrDefault("captcha", "");
                    if (captcha.isEmpty()) {
                        return error(CAPTCHA_REQUIRED, "captcha required");
                    }
                    if (!captcha.equals(captchas.remove(form.getOrDefault("captcha_id", "")))) {
                        return error(CAPTCHA_WRONG, "wrong captcha");
                    }
                }
                if (!account.password.equals(form.getOrDefault("password", ""))) {
                    failures.put(username, failures.getOrDefault(username, 0) + 1);
                    return error(WRONG_PASSWORD, "wrong password");
                }
                failures.remove(username);
                return signedIn(account);
            }
            case "/api/signup": {
                if (!username.matches("[A-Za-z0-9_.@]{4,32}")) {
                    return error(INVALID_USERNAME, "invalid username");
                }
                if (accounts.containsKey(username)) {
                    return error(USERNAME_EXISTED, "username exists");
                }
                if (form.getOrDefault("password", "").length() < 6) {
                    return error(INVALID_PARAMS, "password too short");
                }
                return signedIn(account(username, form.get("password"), false));
            }
            case "/api/guest":
                return form.getOrDefault("device", "").isEmpty() ? error(INVALID_PARAMS, "device required")
                        : signedIn(account("guest_" + form.get("device"), "", true));
            case "/api/sid": {
                Account account = thirdSids.remove(form.getOrDefault("third_sid", ""));
                return account == null ? error(NOT_FOUND, "unknown sid") : signedIn(account);
            }
            case "/api/facebook":
            case "/api/google": {
                String link = path.equals("/api/facebook") ? "fb:" + form.getOrDefault("fbid", "") : "google:" + form.getOrDefault("account", "");
                if (link.endsWith(":")) {
                    return error(INVALID_PARAMS, "third-party id required");
                }
                for (Account account : accounts.values()) {
                    if (account.links.contains(link)) {
                        return signedIn(account);
                    }
                }
                Account account = account(link.replace(':', '_'), "", false);
                account.links.add(link);
                return signedIn(account);
            }
        }
        if (session == null) {
            return error(INVALID_PARAMS, "not signed in");
        }
        switch (path) {
            case "/api/guest/bind": {
                if (!session.guest) {
                    return error(INVALID_PARAMS, "not a guest");
                }
                session.guest = false;
                session.links.add(form.containsKey("fbid") ? "fb:" + form.get("fbid") : "google:" + form.get("account"));
                return new JSONObject().put("ret", 0).put("data", new JSONObject().put("uid", session.uid));
            }
            case "/api/questions": {
                JSONArray resolved = new JSONArray();
                JSONArray unresolved = new JSONArray();
                for (JSONObject question : session.questions) {
                    (question.optBoolean("resolved") ? resolved : unresolved).put(question);
                }
                return new JSONObject().put("ret", 0).put("data", new JSONObject().put("resolved", resolved).put("unresolved", unresolved));
            }
            case "/api/questions/add": {
                if (form.getOrDefault("text", "").trim().isEmpty()) {
                    return error(INVALID_PARAMS, "question text required");
                }
                session.questions.add(new JSONObject().put("id", session.questions.size() + 1).put("title", form.get("text"))
                        .put("time", now()).put("star", 0).put("replies", "[]"));
                return new JSONObject().put("ret", 0).put("msg", "question sent");
            }
            case "/api/replies": {
                JSONArray replies = new JSONArray();
                long since = Long.parseLong(form.getOrDefault("since", "0"));
                for (JSONObject question : session.questions) {
                    if (question.optLong("replied_at", -1) >= since) {
                        JSONArray list = new JSONArray(question.getString("replies"));
                        replies.put(list.getJSONObject(list.length() - 1));
                    }
                }
                return new JSONObject().put("ret", 0).put("data", new JSONObject().put("replies", replies));
            }
            case "/api/invite/status":
                return new JSONObject().put("ret", 0).put("data", new JSONObject().put("new", true));
            case "/api/share":
            case "/api/friends/reward":
            case "/api/sns/update":
            case "/api/sns/invite":
                return new JSONObject().put("ret", 0).put("data", new JSONObject());
            default:
                return error(NOT_FOUND, "unknown call " + path);
        }
    }
}
