/*
 * Asks for runtime permissions and answers once with the granted and refused lists. start parses
 * the list, records permissions already granted in mAgree and requests the rest with REQUEST_CODE,
 * or answers at once when nothing is left to ask. The system result comes back through
 * onRequestPermissionsResult, which adds the newly granted permissions to mAgree and answers.
 * answer clears mCallback, so each start yields one answer.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests the runtime permissions named in the parameter (comma-separated, or a JSON array) that
 * are not yet granted, and answers {"AGREE": granted[], "DISAGREE": refused[]}.
 */
public class ShowPermissionTip extends ToolPlug {
    static final int REQUEST_CODE = 0x5054;

    private Callable<Object> mCallback;
    /**
     * start clears this list, so a second start before the first answer loses the first start's
     * granted entries.
     */
    private final List<String> mAgree = new ArrayList<>();

    @Override
    public void start(Context ctx, Callable<Object> callback, String param) {
        super.start(ctx, callback, param);
        Activity activity = (Activity) ctx;
        mCallback = callback;
        mAgree.clear();
        List<String> ask = new ArrayList<>();
        // Brackets, quotes and whitespace are stripped, so ["a", "b"] and a,b both become a,b. A
        // null or empty input leaves only empty parts, which are skipped, and the answer then
        // comes at once with both lists empty.
        String list = param == null ? "" : param.replaceAll("[\\[\\]\"\\s]", "");
        for (String p : list.split(",")) {
            if (p.isEmpty()) {
                continue;
            }
            if (activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                mAgree.add(p);
            } else {
                ask.add(p);
            }
        }
        if (ask.isEmpty()) {
            answer(new ArrayList<String>());
        } else {
            // The answer arrives later, when PlugManager forwards the activity's permission result
            // to this plug.
            activity.requestPermissions(ask.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to other plugs, and a null callback means this request has
        // already been answered.
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant entry counts as refused. An interrupted request can come back with
            // empty arrays, which gives an answer with no new entries.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mAgree.add(permissions[i]);
            } else {
                refused.add(permissions[i]);
            }
        }
        answer(refused);
    }

    private void answer(List<String> refused) {
        Map<String, String[]> map = new HashMap<>();
        map.put("AGREE", mAgree.toArray(new String[0]));
        map.put("DISAGREE", refused.toArray(new String[0]));
        // Taken and cleared before the call, so a repeated result, or a start made from inside the
        // callback, cannot answer this request twice.
        Callable<Object> callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.call(map);
        }
    }
}
