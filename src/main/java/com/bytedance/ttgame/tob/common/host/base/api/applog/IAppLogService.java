/*
 * Service interface for AppLog's device and install identifiers, the user's identity, common
 * request parameters and event reporting. Callers get it as an IService. How values are produced
 * depends on the implementation.
 */
package com.bytedance.ttgame.tob.common.host.base.api.applog;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Device ids and event reporting of AppLog.
 */
public interface IAppLogService extends IService {
    String getDid();

    String getIid();

    String getSsid();

    String getAid();

    String getUdid();

    String getClientUdid();

    void setUserUniqueID(String id);

    /**
     * Takes the id as a long, while getUserID hands it back as a String.
     */
    void setUserID(long id);

    String getUserID();

    void setHeaderInfo(HashMap<String, Object> map);

    void onEventV3(String name, JSONObject params);

    void putCommonParams(Map<String, String> params, boolean isApi);

    /**
     * Java Strings cannot change in place, so the url with parameters added can only come back as
     * the return value.
     */
    String addCommonParams(String url, boolean isApi);

    void onEventRegister(String method, boolean isSuccess);
}
