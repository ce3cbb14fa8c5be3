// Stand-in for the channel's sign-in and account service (outside this program), on
// http://127.0.0.1:18461: the first login of a name registers it with that password, a later
// login must give the same password; check_login accepts the last sid and token issued; a guest
// registers under a new name. Also answers the account pages as plain pages, the phone-bind
// status and the policy reports. Encrypted fields use the SDK's own AesUtil and DesUtil.
package standin;

import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelServiceStandIn {
    public static final int PORT = 18461;
    /** System property: when "true", a new guest is answered status 9 (activation needed). */
    public static final String REQUIRE_ACTIVATION = "standin.requireActivation";

    private static HttpServer sServer;
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicInteger SID = new AtomicInteger(100000);

    private static class Account {
        String password;
        String sid;
        String token;
        boolean guest;
    }

    /** Starts the server once; a server already on the port (another class loader's) is used as is. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", ChannelServiceStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "channel-standin");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so the server's dispatcher thread is a daemon too and
            // does not keep the program alive
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
            System.out.println("Channel service stand-in on http://127.0.0.1:" + PORT);
        } catch (BindException e) {
            System.out.println("Channel service stand-in already serving on port " + PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            System.out.println("stand-in " + path + " " + body);
            if (path.startsWith("/mobile/sdk/")) {
                String page = path.substring("/mobile/sdk/".length());
                reply(ex, 200, "text/html", "<html><head><title>" + page + "</title></head><body><h1>" + page
                        + "</h1><button onclick=\"AccountObject.bindResult(true)\">logout</button></body></html>");
                return;
            }
            String answer;
            switch (path) {
                case "/sdk/v2/login":
                    answer = login(new JSONObject(body));
                    break;
                case "/sdk/v2/check_login":
                    answer = checkLogin(new JSONObject(body));
                    break;
                case "/sdk/guest_register":
                    answer = guestRegister(new JSONObject(body));
                    break;
                case "/sdk/v2/account/get_phone_bind_status":
                    answer = result("1", "", "", AesUtil.encrypt(new JSONObject().put("phone", "").toString()));
                    break;
                case "/api/policy/report":
                    answer = "{\"status\":\"success\"}";
                    break;
                default:
                    reply(ex, 404, "text/plain", "not found");
                    return;
            }
            reply(ex, 200, "application/json", answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static String login(JSONObject req) throws Exception {
        String name = req.optString("username");
        String password = DesUtil.decrypt(req.optString("userpwd"));
        if (name.isEmpty() || password == null || password.isEmpty()) {
            return result("2", "10001", "账号或密码不能为空", null);
        }
        boolean register = false;
        Account account = ACCOUNTS.get(name);
        if (account == null) {
            account = new Account();
            account.password = password;
            account.sid = String.valueOf(SID.incrementAndGet());
            ACCOUNTS.put(name, account);
            register = true;
        } else if (!account.password.equals(password)) {
            return result("2", "10002", "账号或密码错误", null);
        }
        return success(account, register);
    }

    private static String checkLogin(JSONObject req) throws Exception {
        Account account = ACCOUNTS.get(req.optString("username"));
        if (account == null || !account.sid.equals(req.optString("sid")) || !account.token.equals(req.optString("token"))) {
            return result("2", "10010", "登录已失效，请重新登录", null);
        }
        return success(account, false);
    }

    private static String success(Account account, boolean register) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject()
                .put("token", account.token)
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("realNameAuth", "1")
                .put("isGuest", account.guest ? "1" : "0")
                .put("auth", "1")
                .put("age", 20)
                .put("sid", account.sid)
                .put("isRegister", register ? "1" : "0")
                .put("usableTime", 0);
        return result("1", "", "", AesUtil.encrypt(data.toString()));
    }

    private static String guestRegister(JSONObject req) throws Exception {
        String key = CookieUtil.encryptMsg(req.optString("username") + "|" + req.optString("game"), BaseConstantUtil.G_1);
        if (!key.equals(req.optString("key"))) {
            return result("2", "10004", "签名错误", null);
        }
        Account account = new Account();
        account.guest = true;
        account.password = StringUtil.getRandomByUUID(12);
        account.sid = String.valueOf(SID.incrementAndGet());
        account.token = UUID.randomUUID().toString().replace("-", "");
        String name = "guest" + account.sid;
        ACCOUNTS.put(name, account);
        JSONObject message = new JSONObject()
                .put("sid", account.sid)
                .put("bind", "0")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("realNameAuth", "0")
                .put("token", account.token)
                .put("username", name)
                .put("userpwd", DesUtil.encrypt(account.password));
        String status = Boolean.getBoolean(REQUIRE_ACTIVATION) ? BaseConstantUtil.STATUS_NEED_ACTIVATE : BaseConstantUtil.HTTP_RESULT_SUC;
        return result(status, "", message.toString(), null);
    }

    private static String result(String status, String type, String message, String data) {
        Map<String, Object> map = new java.util.HashMap<>();
        map.put("status", status);
        map.put("type", type);
        map.put("message", message);
        if (data != null) {
            map.put("data", data);
        }
        return JsonUtil.getInstance().toJson(map);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
