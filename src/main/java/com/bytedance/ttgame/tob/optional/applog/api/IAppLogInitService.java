/*
 * As an IService it is reached through ServiceManager, which gives null when no implementation is
 * registered or one cannot be created. Callers must allow for its absence.
 */
package com.bytedance.ttgame.tob.optional.applog.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Starts AppLog and re-enters SDK init once a device id is known.
 */
public interface IAppLogInitService extends IService {
    void init(Activity activity, InitCallback callback);
}
