// Stand-in for the game's server (not available here): a small HTTP server on 127.0.0.1 that
// answers the SDK's requests as the clients read them. It checks each request's sign the way the
// client builds it, keeps accounts, tokens and orders in memory, and serves the forgot-password,
// agreement and game pages.
package gameserver;

import com.android.vending.billing.BillingService;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.BridgeUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private static final String PUBLIC_FANS = "https://www.facebook.com/game.example";
    private static final String PUBLIC_EMAIL = "support@game.example";
    private static HttpServer server;

    private final String base;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextId = 1000;

    private static class Account {
        String uid, username, email = "", password, deviceId, fbId, token;
    }

    private static class Order {
        String uid, productId, status = "created";
    }

    private GameServer(int port) {
        base = "http://127.0.0.1:" + port;
    }

    /** Starts the server once per process, on the port of the manifest's Sdk_ApiHost. */
    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            final GameServer game = new GameServer(port);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> game.handle(exchange));
            server.start();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/page/") || path.equals("/game.html")) {
                type = "text/html";
                body = page(path).getBytes("UTF-8");
            } else {
                body = answer(path, form(exchange.getRequestBody())).toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            body = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String page(String path) {
        switch (path) {
            case "/page/forgotPassword.html":
                return html("Forgot password", "Enter the e-mail of your account and we will send you a new password.");
            case "/page/agreement.html":
                return html("User agreement", "By playing you accept these terms of use and our privacy policy.");
            case "/game.html":
                return html("Game", "The game starts here.");
            default:
                return "";
        }
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** The sign that the client makes: md5 of "key=value&" for the keys in order, plus the secret. */
    private static boolean signed(Map<String, String> form, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append('=').append(form.get(key)).append('&');
        }
        return BridgeUtils.md5(text + BridgeConfig.secretKey).equals(form.get("sign"));
    }

    private static JSONObject code(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("msg", message).put("message", message);
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/user/guestLogin":
                if (!signed(form, "gameId", "channel", "deviceId")) return code(100001, "sign error");
                if (empty(form.get("deviceId"))) return code(100111, "no device id");
                Account guest = find("deviceId", form.get("deviceId"));
                if (guest == null) {
                    guest = newAccount();
                    guest.deviceId = form.get("deviceId");
                    guest.username = "guest" + guest.uid;
                }
                return loggedIn(guest);
            case "/user/login": {
                if (!signed(form, "email", "password", "gameId", "channel", "deviceId")) return code(100001, "sign error");
                Account account = find("email", form.get("email"));
                if (account == null) return code(300004, "no such account");
                if (!account.password.equals(form.get("password"))) return code(100111, "wrong password");
                return loggedIn(account);
            }
            case "/user/tokenLogin": {
                if (!signed(form, "gameId", "uid", "channel", "deviceId", "token")) return code(100001, "sign error");
                Account account = accounts.get(form.get("uid"));
                if (account == null) return code(100111, "no such account");
                if (!form.get("token").equals(account.token)) return code(100101, "invalid token");
                JSONObject answer = loggedIn(account);
                long loginTime = System.currentTimeMillis() / 1000;
                answer.getJSONObject("data").put("loginTime", "" + loginTime)
                        .put("gameSign", BridgeUtils.md5(account.uid + account.token + loginTime + BridgeConfig.secretKey));
                return answer;
            }
            case "/user/facebookLogin": {
                if (!signed(form, "gameId", "channel", "deviceId", "fbId", "fbAccessToken")) return code(100001, "sign error");
                if (empty(form.get("fbId")) || empty(form.get("fbAccessToken"))) return code(100111, "no Facebook account");
                Account account = find("fbId", form.get("fbId"));
                if (account == null) {
                    account = newAccount();
                    account.fbId = form.get("fbId");
                    account.username = "fb" + account.uid;
                }
                return loggedIn(account);
            }
            case "/user/register": {
                if (!signed(form, "email", "password", "gameId", "channel", "deviceId")) return code(100001, "sign error");
                if (!form.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return code(100213, "invalid e-mail");
                if (find("email", form.get("email")) != null) return code(100212, "e-mail already registered");
                Account account = newAccount();
                account.email = form.get("email");
                account.username = account.email;
                account.password = form.get("password");
                account.deviceId = form.get("deviceId");
                return loggedIn(account);
            }
            case "/user/bindFacebook": {
                if (!signed(form, "gameId", "uid", "channel", "deviceId", "fbId", "fbAccessToken", "token")) return code(100001, "sign error");
                Account account = accounts.get(form.get("uid"));
                if (account == null) return code(100103, "no such account");
                if (!form.get("token").equals(account.token)) return code(100105, "bind failed: not logged in");
                if (empty(form.get("fbId")) || empty(form.get("fbAccessToken"))) return code(100106, "invalid Facebook account");
                if (account.fbId != null) return code(100104, "account already bound");
                if (find("fbId", form.get("fbId")) != null) return code(100107, "Facebook account bound to another account");
                account.fbId = form.get("fbId");
                return code(0, "bound");
            }
            case "/order/create": {
                if (!signed(form, "uid", "gameId", "channel", "serverId", "roleId", "productId", "price", "createTime")) return code(100001, "sign error");
                if (!accounts.containsKey(form.get("uid")) || empty(form.get("productId")) || !form.get("price").matches("\\d+(\\.\\d+)?")) {
                    return code(100302, "order not created");
                }
                Order order = new Order();
                order.uid = form.get("uid");
                order.productId = form.get("productId");
                String orderId = "GO" + nextId++;
                orders.put(orderId, order);
                return code(0, "ok").put("data", new JSONObject().put("orderId", orderId));
            }
            case "/order/pay": {
                if (!signed(form, "uid", "gameId", "channel", "serverId", "roleId", "orderId", "sourceOrderId", "payTime")) return code(100001, "sign error");
                Order order = orders.get(form.get("orderId"));
                String data = form.get("inAppPurchaseData");
                if (order == null || !order.uid.equals(form.get("uid")) || !"created".equals(order.status)) return code(100303, "no open order");
                JSONObject purchase = new JSONObject(data);
                if (!BillingService.sign(data).equals(form.get("inAppDataSignature"))
                        || !order.productId.equals(purchase.getString("productId"))
                        || !form.get("orderId").equals(new JSONObject(purchase.getString("developerPayload")).getString("orderId"))) {
                    return code(100304, "purchase not verified");
                }
                order.status = "paid";
                return code(0, "paid");
            }
            case "/order/cancel": {
                if (!signed(form, "uid", "gameId", "channel", "orderId", "cancelTime", "msg")) return code(100001, "sign error");
                Order order = orders.get(form.get("orderId"));
                if (order == null || !order.uid.equals(form.get("uid")) || !"created".equals(order.status)) return code(100303, "no open order");
                order.status = "cancelled";
                return code(0, "cancelled: " + form.get("msg"));
            }
            case "/report":
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                if (!("Android_moyu" + day).equals(form.get("sign"))) return code(100001, "sign error");
                new JSONObject(form.get("content"));
                return code(0, "reported");
            default:
                return code(404, "not found");
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = "" + nextId++;
        accounts.put(account.uid, account);
        return account;
    }

    private Account find(String field, String value) {
        for (Account account : accounts.values()) {
            String own = field.equals("email") ? account.email : field.equals("fbId") ? account.fbId : account.deviceId;
            if (value != null && value.equals(own)) return account;
        }
        return null;
    }

    private JSONObject loggedIn(Account account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject()
                .put("uid", account.uid).put("username", account.username).put("email", account.email)
                .put("token", account.token).put("fbBind", account.fbId == null ? "0" : "1")
                .put("publicFans", PUBLIC_FANS).put("publicEmail", PUBLIC_EMAIL)
                .put("gameUrl", base + "/game.html?uid=" + account.uid);
        return code(0, "ok").put("data", data);
    }
}
