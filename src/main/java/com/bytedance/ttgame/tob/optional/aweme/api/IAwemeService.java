/*
 * The int only says whether the request went out. The authorization result itself arrives later
 * through AwemeAuthCallback.
 */
package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;

public interface IAwemeService extends ILifecycleService {
    /**
     * @return 0 when the request is handed on, 1 when Douyin auth is switched off
     */
    int authorize(Activity activity, String scope, AwemeAuthCallback callback);
}
