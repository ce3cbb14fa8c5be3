/*
 * Shows a scrolling list of diagnostic name/value pairs, but only while the debug panel setting is
 * on; otherwise the screen closes itself at once. On creation it writes app id, device id and its
 * hash, app, host and plugin versions, channel and CPU ABI into the shared CommonCoreData
 * debug-parameter map. It then copies every pair in that map into DebugInfoEntry rows, which
 * DebugInfoAdapter renders. Layout and view ids are looked up by name through DynamicR.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.debug;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.util.HashUtil;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Map;

public class DebugInfoActivity extends Activity {

    public static ChangeQuickRedirect changeQuickRedirect;
    private DebugInfoAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Filled by loadDebugInfo and passed to the adapter by reference, so the adapter reads this
     * same list.
     */
    private ArrayList<DebugInfoEntry> entries = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // When PatchProxy returns a non-null result, the local body is skipped; the other methods
        // in these files start with the same check.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, "15e229c7ab281df9ddbcb1d381b7d740") != null) {
            return;
        }

        super.onCreate(savedInstanceState);
        // The flag is read before any layout is inflated, so a disabled panel never builds views.
        // load falls back to an object whose flag is false.
        if (!DebugPanelConfig.load().enabled) {
            finish();
            return;
        }
        setContentView(DynamicR.getResId("activity_debug_info", "layout"));
        recyclerView = findViewById(DynamicR.getResId("rv_debug_info", "id"));
        // Rows are gathered before the adapter is built and attached, so the first layout sees
        // every entry without a change notification.
        loadDebugInfo();
        adapter = new DebugInfoAdapter(entries);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void loadDebugInfo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c901a9611c4ccbe3a3f5d8b1b51b9639") != null) {
            return;
        }
        // These values go into the shared singleton map, so pairs added there elsewhere also
        // become rows below.
        CommonCoreData.getInstance().addDebugInfoParam("app_id", CommonCoreData.getInstance().getConfig().appId);
        CommonCoreData.getInstance().addDebugInfoParam("bddid", AppLog.getDid());
        // Concatenating with an empty literal turns the long hash into its decimal text.
        CommonCoreData.getInstance().addDebugInfoParam("hash_bddid", "" + HashUtil.longHashCode(AppLog.getDid()));
        CommonCoreData.getInstance().addDebugInfoParam("apk_version", getAppVersion());
        CommonCoreData.getInstance().addDebugInfoParam("sdk_version", CommonCoreData.getInstance().getHostVersion().first);
        CommonCoreData.getInstance().addDebugInfoParam("plugin_version", CommonCoreData.getInstance().getAllPluginVersion().toString());
        CommonCoreData.getInstance().addDebugInfoParam("channel", "bsdk");
        CommonCoreData.getInstance().addDebugInfoParam("hostabi", Build.CPU_ABI);

        CommonCoreData commonCoreData = CommonCoreData.getInstance();

        for (Map.Entry<String, String> entry : commonCoreData.getDebugInfoParams().entrySet()) {
            entries.add(new DebugInfoEntry(entry.getKey(), entry.getValue()));
        }
    }

    private String getAppVersion() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "302ce97481b22a6653ea5c4b3c652685");
        if (proxy != null) {
            return (String) proxy.result;
        }

        // Stays empty if the package lookup throws, so that row then shows no version.
        String appVersion = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins name and code with an underscore, e.g. versionName 1.2.0 and versionCode 120
            // give 1.2.0_120.
            appVersion = info.versionName + "_" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }


}
