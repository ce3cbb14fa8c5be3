// Stand-in for the anchor service (anchor_infos, item_anchor_infos): a local HTTP server on
// 127.0.0.1:18462 that answers from its own table of client keys and shared videos.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnchorServiceStandIn {
    public static final int PORT = 18462;
    private static final String PREFIX = "/ttgame_station_anchor/";

    /** client_key -> anchor_info. */
    private static final Map<String, JSONObject> anchors = new ConcurrentHashMap<>();
    /** video share URL -> client keys of the anchors mounted on that video. */
    private static final Map<String, String[]> videos = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(PREFIX, AnchorServiceStandIn::handle);
        server.start();
    }

    /** Binds an anchor to a client key. */
    public static void registerAnchor(String clientKey, String anchorId, String title, String iconUrl, int type) {
        try {
            anchors.put(clientKey, new JSONObject().put("anchor_id", anchorId).put("anchor_title", title)
                    .put("icon_url", iconUrl).put("type", type));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Records a shared video carrying the anchors of the given client keys. */
    public static void registerVideo(String shareUrl, String... clientKeys) {
        videos.put(shareUrl, clientKeys);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String api = exchange.getRequestURI().getPath().substring(PREFIX.length());
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if (api.equals("anchor_infos")) {
                JSONObject anchor = anchors.get(String.valueOf(query.get("client_key")));
                answer.put("BaseResp", baseResp(anchor == null ? 1 : 0, anchor == null ? "client_key has no anchor" : "success"));
                if (anchor != null) {
                    answer.put("anchor_info", anchor);
                }
            } else if (api.equals("item_anchor_infos")) {
                String url = query.get("video_share_url");
                String[] keys = url == null ? null : videos.get(url);
                answer.put("BaseResp", baseResp(keys == null ? 1 : 0, keys == null ? "unknown video_share_url" : "success"));
                answer.put("video_share_url", url);
                JSONArray list = new JSONArray();
                if (keys != null) {
                    for (String key : keys) {
                        if (anchors.containsKey(key)) {
                            list.put(anchors.get(key));
                        }
                    }
                }
                answer.put("anchor_infos", list);
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject baseResp(int code, String message) throws JSONException {
        return new JSONObject().put("StatusCode", code).put("StatusMessage", message);
    }
}
