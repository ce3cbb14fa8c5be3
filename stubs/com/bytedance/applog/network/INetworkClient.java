// Stand-in for the AppLog (device id and event reporting) SDK: the HTTP client it reports through.
// This stand-in calls no server, so it asks the client for nothing.
package com.bytedance.applog.network;

public interface INetworkClient {
}
