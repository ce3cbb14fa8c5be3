/*
 * Declares the single share call; the caller builds a TTShareModel, passes the current activity,
 * and waits for the model's callback.
 */
package com.bytedance.ttgame.tob.optional.share.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.base.api.service.IOptionalService;

/**
 * The share module: hands a model's content to the channel its share type names. The result
 * arrives through the model's event callback.
 */
public interface IShareService extends IOptionalService {

    void share(Activity activity, TTShareModel model);
}
