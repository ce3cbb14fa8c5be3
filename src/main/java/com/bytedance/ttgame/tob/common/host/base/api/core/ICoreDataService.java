/*
 * Service interface for the host's central state: the application context and game activity, the
 * parsed CommonConfig, host, plugin and optional-module versions, the session and user id, feature
 * switches, channel data and event logging with extra parameters. Callers get it as an IService.
 * Values such as the switches and the settings response come from the implementation.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's core data: config, versions, user and session, feature switches and event reporting.
 */
public interface ICoreDataService extends IService {
    Context getAppContext();

    CommonConfig getConfig();

    /**
     * IPluginService declares a method with the same name and signature.
     */
    boolean isPluginSdk();

    /**
     * PluginContext hands this pair back unchanged as the channel version.
     */
    Pair<String, Integer> getHostVersion();

    Pair<String, Integer> getPluginVersion();

    Map<String, Integer> getAllPluginVersion();

    Map<String, Pair<String, Integer>> getAllOptionalVersion();

    String getSessionValue();

    String getUserId();

    void setUserId(String userId);

    Activity getGameActivity();

    boolean getShareSwitch();

    boolean getAwemeAuthSwitch();

    boolean getScreenSwitch();

    boolean getVideoEditSwitch();

    void sendLog(boolean addPrefix, String event, JSONObject eventParams);

    void sendLog(String event, JSONObject eventParams);

    void addEventExternalParams(HashMap<String, Object> externalParams);

    void addEventExternalParam(String key, Object value);

    String getPackageChannel();

    String getApkAttribution();

    String getTicketId();

    boolean isDebugMode();

    void addDebugInfo(String key, String value);

    String getSettingsResponse();
}
