// Stand-in for the AppLog (device id and event reporting) SDK: the HTTP client it reports through.
package com.bytedance.applog.network;

import java.util.Map;

public interface INetworkClient {
    String get(String url, Map<String, String> headers) throws Exception;

    String post(String url, byte[] data, Map<String, String> headers) throws Exception;
}
