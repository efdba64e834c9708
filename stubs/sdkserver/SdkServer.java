package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's account and pay server, which is not rebuilt here: a plain HTTP server
 * on the JDK's com.sun.net.httpserver that keeps accounts, tokens, orders and running actions in
 * memory and answers JSON {"code":..,"msg":..,"data":{..}}, code 200 for success.
 *
 * Every API request must carry the sign that SignedParamBuilder makes with the game key. The
 * login info (uinfo) is AES with the MD5 of the game key, Base64.
 *
 * Orders stay unpaid: only an in-process call of markPaid (a test's own) pays one.
 *
 * Identity report rule, from the user's record:
 *  - id_confirm is 1 once the user's identity is on file (confirmIdentity), else 0;
 *  - state is 1 (remind later) for an account registered by phone, 3 (certify now) otherwise;
 *  - force is 1 (must certify before playing on) for a visitor, 0 otherwise.
 */
public class SdkServer {
    static class User {
        String uid;
        String name;
        String pwd;
        boolean visitor;
        boolean phone;
        boolean identityConfirmed;
    }

    private final String gameKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final List<String> runningActions = new ArrayList<>();
    private HttpServer http;
    private int sequence = 1000;

    public SdkServer(String gameKey) {
        this.gameKey = gameKey;
    }

    /** Listens on localhost at port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void markPaid(String appOrderNo) {
        findOrder(appOrderNo).put("paid", "1");
    }

    public synchronized void confirmIdentity(String name) {
        users.get(name).identityConfirmed = true;
    }

    /** The verify code last sent to this mobile, as its SMS would tell. */
    public synchronized String sentVerifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    /** The params the latest order with this game order number was created with, or null. */
    public synchronized Map<String, String> findOrder(String appOrderNo) {
        Map<String, String> found = null;
        for (Map<String, String> order : orders.values()) {
            if (appOrderNo.equals(order.get("app_order_no"))
                    && (found == null || number(order) > number(found))) {
                found = order;
            }
        }
        return found;
    }

    private static int number(Map<String, String> order) {
        return Integer.parseInt(order.get("order_no").substring(1));
    }

    public synchronized List<String> getRunningActions() {
        return new ArrayList<>(runningActions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "application/json";
        if (path.startsWith("/web/")) {
            body = "<html><body><h1>" + path.substring(5) + "</h1><p>"
                    + exchange.getRequestURI().getRawQuery() + "</p></body></html>";
            type = "text/html";
        } else {
            String query = "POST".equals(exchange.getRequestMethod())
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            body = answer(path, parse(query)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new TreeMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private boolean signed(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append(gameKey);
        return hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
                .equals(params.get("sign"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private JSONObject decryptUinfo(String uinfo) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(gameKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(uinfo)), StandardCharsets.UTF_8));
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data);
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) {
        try {
            if (!signed(p)) {
                return reply(403, "bad sign", null);
            }
            switch (path) {
                case "/api/collect":
                    runningActions.add(p.get("action"));
                    return reply(200, "ok", null);
                case "/api/reg/visitor":
                    User visitor = register("guest" + (++sequence), randomHex(4));
                    visitor.visitor = true;
                    return reply(200, "ok", new JSONObject().put("uid", visitor.uid)
                            .put("vname", visitor.name).put("pwd", visitor.pwd));
                case "/api/login":
                    return login(p);
                case "/api/reg/name":
                case "/api/reg/phone":
                    return registerNamed(path.endsWith("phone"), p);
                case "/api/vcode":
                    String code = String.format("%06d", random.nextInt(1000000));
                    verifyCodes.put(p.get("mobile"), code);
                    System.out.println("SMS to " + p.get("mobile") + ": verify code " + code);
                    return reply(200, "ok", null);
                case "/api/reg/getname":
                    String name;
                    do {
                        name = "player" + (1000 + random.nextInt(9000));
                    } while (users.containsKey(name));
                    return reply(200, "ok", new JSONObject().put("vname", name));
                case "/api/float":
                    return reply(200, "ok", new JSONObject().put("show", 1));
                case "/api/pay/order":
                    return createOrder(p);
                case "/api/pay/query":
                    Map<String, String> order = findOrder(String.valueOf(p.get("order_no")));
                    if (order == null || !order.get("app_id").equals(p.get("app_id"))) {
                        return reply(404, "no such order", null);
                    }
                    return reply(200, "ok", new JSONObject().put("order_no", order.get("order_no"))
                            .put("app_order_no", order.get("app_order_no")).put("paid", Integer.parseInt(order.get("paid"))));
                case "/api/identify":
                    User user = tokens.get(p.get("access_token"));
                    if (user == null) {
                        return reply(401, "unknown token", null);
                    }
                    return reply(200, "ok", new JSONObject().put("id_confirm", user.identityConfirmed ? 1 : 0)
                            .put("state", user.phone ? 1 : 3).put("force", user.visitor ? 1 : 0));
                default:
                    return reply(404, "no such api", null);
            }
        } catch (Exception e) {
            try {
                return reply(400, "bad request: " + e.getMessage(), null);
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    private User register(String name, String pwd) {
        User user = new User();
        user.uid = String.valueOf(++sequence);
        user.name = name;
        user.pwd = pwd;
        users.put(name, user);
        return user;
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject info = decryptUinfo(p.get("uinfo"));
        User user = users.get(info.optString("vname"));
        if (user == null) {
            return reply(404, "no such account", null);
        }
        if (!user.pwd.equals(info.optString("pwd"))) {
            return reply(401, "wrong password", null);
        }
        String token = randomHex(16);
        tokens.put(token, user);
        return reply(200, "ok", new JSONObject().put("uid", user.uid).put("vname", user.name)
                .put("token", token).put("is_visitor", user.visitor ? 1 : 0));
    }

    private JSONObject registerNamed(boolean byPhone, Map<String, String> p) throws Exception {
        JSONObject info = decryptUinfo(p.get("uinfo"));
        String name = info.optString("vname");
        if (name.isEmpty() || info.optString("pwd").isEmpty()) {
            return reply(400, "name and password needed", null);
        }
        if (byPhone && (p.get("vcode") == null || !p.get("vcode").equals(verifyCodes.get(name)))) {
            return reply(403, "wrong verify code", null);
        }
        if (users.containsKey(name)) {
            return reply(409, "name taken", null);
        }
        verifyCodes.remove(name);
        User user = register(name, info.optString("pwd"));
        user.phone = byPhone;
        return reply(200, "ok", new JSONObject().put("uid", user.uid).put("vname", user.name));
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        User user = tokens.get(p.get("access_token"));
        if (user == null) {
            return reply(401, "unknown token", null);
        }
        Map<String, String> order = new HashMap<>(p);
        order.put("order_no", "M" + (++sequence));
        order.put("ext", randomHex(4));
        order.put("uid", user.uid);
        order.put("paid", "0");
        orders.put(order.get("order_no"), order);
        return reply(200, "ok", new JSONObject().put("order_no", order.get("order_no")).put("ext", order.get("ext")));
    }
}
