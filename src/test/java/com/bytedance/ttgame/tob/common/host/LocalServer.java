/*
 * Starts a JDK HttpServer on a free loopback port that answers the settings path and the
 * function_switch path with fixed JSON. It writes its address into the SDK config's serverUrl, so
 * the SDK's next requests come here. Each instance puts a unique fetch_id in its settings answer.
 * fetchSettings starts a fetch and polls until the stored response carries that id, so an answer
 * from an earlier server is never taken for this one.
 */
package com.bytedance.ttgame.tob.common.host;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.base.impl.core.SettingsFetcher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Plays the settings and gateway servers on 127.0.0.1 for a test; the config points the SDK here.
 */
final class LocalServer implements AutoCloseable {
    /**
     * Counts instances in this JVM; the first server gets fetch_id 1.
     */
    private static int sFetchId;
    private final HttpServer server;
    private final int fetchId = ++sFetchId;

    /**
     * @param settingsBody the "settings" object of the settings answer
     * @param switchJson   the gateway's feature-switch answer
     */
    LocalServer(String settingsBody, String switchJson) throws Exception {
        // For the second instance with body "{}", this gives
        // {"message":"success","data":{"fetch_id":2,"settings":{}}}.
        String settingsJson = "{\"message\":\"success\",\"data\":{\"fetch_id\":" + fetchId
                + ",\"settings\":" + settingsBody + "}}";
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // createContext matches by path prefix, so any path under /service/settings/v3/ gets the
        // same answer.
        server.createContext("/service/settings/v3/", ex -> reply(ex, settingsJson));
        server.createContext("/gsdk/function_switch", ex -> reply(ex, switchJson));
        server.start();
        // Every later SDK request in the test goes to this port; close does not reset serverUrl.
        CommonCoreData.getInstance().getConfig().serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes the SDK fetch its remote settings again and waits for them. */
    void fetchSettings() throws InterruptedException {
        SettingsFetcher.fetchSettings();
        for (int i = 0; i < 100; i++) {
            String response = SettingsFetcher.getSettingsResponse();
            // The trailing comma stops fetch_id 1 from matching a stored response with fetch_id
            // 12.
            if (response != null && response.contains("\"fetch_id\":" + fetchId + ",")) {
                return;
            }
            Thread.sleep(50);
        }
        // Thrown after 100 polls of 50 ms, about five seconds, without this server's answer.
        throw new AssertionError("settings not fetched");
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count, which differs for the
        // Chinese text in some answers.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Override
    public void close() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }
}
