/*
 * Shows a PrivacyPolicyDialog of the kind that type() gives and hands it the callback. Protocol
 * reuses start by overriding type() alone.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

/**
 * Shows the privacy policy; the callback gets "close" when it is closed.
 */
public class Privacy extends ToolPlug {
    @Override
    public void start(Context ctx, Callable<Object> callback, String param) {
        super.start(ctx, callback, param);
        new PrivacyPolicyDialog((Activity) ctx, false, true).show(type(), callback);
    }

    /**
     * Package-private hook; subclasses in this package choose the dialog kind.
     */
    int type() {
        return PrivacyPolicyDialog.TYPE_PRIVACY;
    }
}
