/*
 * Singleton that places a billing order and remembers the last one. pay copies the caller's
 * params, adds an order number and a charge channel, stores the copy in mPayInfo, shows a waiting
 * tip and calls BillingStandIn.purchase. The answer is posted to the main thread and turned into
 * success or fail. getPayInfo returns the stored copy until the next pay replaces it, and the
 * lifecycle hooks and isChannelPayOnly are fixed no-op answers.
 */
package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import standin.BillingStandIn;

/**
 * Takes an order built by PritatixSdkUser.getPayParams, gives it an SDK order number and hands it
 * to billing; the billing answer reaches the IPayCallback on the main thread.
 */
public class PritatixPay {
    private static final PritatixPay INSTANCE = new PritatixPay();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty and is never null. Each pay replaces it with a new map, so a second pay before
     * the first answers drops the first order from here.
     */
    private Map<String, Object> mPayInfo = new HashMap<>();

    public static PritatixPay getInstance() {
        return INSTANCE;
    }

    public void pay(final Activity activity, Map<String, Object> payParams, final IPayCallback callback) {
        // A null order fails at once, synchronously, with the data-format message and without
        // showing the tip.
        if (payParams == null) {
            callback.fail(ResUtil.getString(activity, "lt_data_format_msg"));
            return;
        }
        // Joins the game, the current time in ms and a random suffix as text. For example, game g1
        // at 5000 ms gives g15000 followed by the suffix, and a missing game key gives the prefix
        // null.
        String pritatixNo = payParams.get("game") + "" + System.currentTimeMillis() + StringUtil.getRandomByUUID(6);
        // Copied so the added keys never reach the caller's map.
        Map<String, Object> order = new HashMap<>(payParams);
        order.put("pritatixNo", pritatixNo);
        order.put("chargeChannel", "billing");
        mPayInfo = order;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "pay order: " + JsonUtil.getInstance().toJson(order));
        ProgressUtil.showPayTip(activity, ResUtil.getString(activity, "lt_pay_wait_msg"));
        BillingStandIn.purchase(activity, order, new BillingStandIn.Listener() {
            @Override
            public void onResult(final boolean paid, final String message) {
                // Posting makes the callback run on the main thread, whatever thread the listener
                // is called on.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            callback.success();
                        } else {
                            callback.fail(message);
                        }
                    }
                });
            }
        });
    }

    /** The last order: the pay params with its pritatixNo and chargeChannel. */
    public Map<String, Object> getPayInfo() {
        return mPayInfo;
    }

    /** Whether only the channel's own pay runs (then it gets the activity lifecycle); never here. */
    public boolean isChannelPayOnly() {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }
}
