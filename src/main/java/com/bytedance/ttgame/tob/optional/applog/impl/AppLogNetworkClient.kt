package com.bytedance.ttgame.tob.optional.applog.impl

import com.bytedance.applog.network.INetworkClient

/**
 * AppLog's HTTP client; AppLog asks it for nothing yet.
 */
class AppLogNetworkClient : INetworkClient
