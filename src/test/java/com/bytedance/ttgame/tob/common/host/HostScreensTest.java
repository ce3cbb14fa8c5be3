/*
 * Each test runs after setUp has initialised GBCommonSDK on the plain Application and drained the
 * main looper. Tests that need remote answers open a LocalServer in try-with-resources, which
 * points the SDK's server URL at a loopback port, and then call fetchSettings so the screen under
 * test sees the new settings. The tests cover the debug info panel switched on or off by
 * debug_panel_config, the update notice built from update_config, both buttons of the debug-mode
 * dialog and its crash records, the luffy provider's ready flag, and aweme authorize with and
 * without the douyin_auth switch. Tests that replace the default uncaught-exception handler
 * restore it in finally, because that handler is JVM-wide.
 */
package com.bytedance.ttgame.tob.common.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.impl.debug.DebugInfoActivity;
import com.bytedance.ttgame.tob.common.host.base.impl.settings.FunctionManager;
import com.bytedance.ttgame.tob.common.host.main.debug.CrashRecord;
import com.bytedance.ttgame.tob.common.host.main.debug.DebugModeActivity;
import com.bytedance.ttgame.tob.common.host.main.debug.DebugModeManager;
import com.bytedance.ttgame.tob.common.host.main.plugin.update.UpdateNoticeActivity;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The host screens and service calls that Android or a caller starts on their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostScreensTest {
    /**
     * Reassigned in setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GBCommonSDK.attachBaseContext(app);
        GBCommonSDK.onCreate(app);
        // Drains what onCreate posted, so each test starts with init work already run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugPanelListsRowsWhenEnabledAndFinishesWhenNot() throws Exception {
        // The second argument is the gateway's switch answer; only the settings matter in this
        // test.
        try (LocalServer server = new LocalServer("{\"debug_panel_config\":{\"dp_enabled\":false}}", "{}")) {
            server.fetchSettings();
            ActivityController<DebugInfoActivity> off = Robolectric.buildActivity(DebugInfoActivity.class).create();
            // Built with create() only: with dp_enabled false the activity is already finishing
            // once onCreate returns.
            assertTrue(off.get().isFinishing());
        }
        try (LocalServer server = new LocalServer("{\"debug_panel_config\":{\"dp_enabled\":true}}", "{}")) {
            server.fetchSettings();
            DebugInfoActivity activity = Robolectric.buildActivity(DebugInfoActivity.class).setup().get();
            assertFalse(activity.isFinishing());
            RecyclerView list = activity.findViewById(DynamicR.getResId("rv_debug_info", "id"));
            // measure(0, 0) passes unspecified specs, and the 4000-pixel layout gives the
            // RecyclerView room to bind every row as a child; rows below the laid-out height would
            // not be children.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            List<String> rows = new ArrayList<>();
            TextView appIdValue = null;
            TextView apkVersionValue = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row holds a tv_name and a tv_value TextView, looked up by ids resolved
                // through DynamicR.
                TextView name = list.getChildAt(i).findViewById(DynamicR.getResId("tv_name", "id"));
                rows.add(name.getText().toString());
                // contentEquals compares against the CharSequence directly, so spans or non-String
                // text still match.
                if ("app_id".contentEquals(name.getText())) {
                    appIdValue = list.getChildAt(i).findViewById(DynamicR.getResId("tv_value", "id"));
                } else if ("apk_version".contentEquals(name.getText())) {
                    apkVersionValue = list.getChildAt(i).findViewById(DynamicR.getResId("tv_value", "id"));
                }
            }
            // containsAll allows any order and extra rows; rows.toString() as the message shows
            // which names were found.
            assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                    "app_id", "bddid", "hash_bddid", "apk_version", "sdk_version", "plugin_version", "channel", "hostabi")));
            assertNotNull(appIdValue);
            assertEquals("10001", appIdValue.getText().toString());
            assertEquals("1.0_1", apkVersionValue.getText().toString());
            // A long click copies the value; both the toast and the clipboard content are checked
            // below.
            appIdValue.performLongClick();
            assertEquals("app_id已复制到粘贴板", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void updateNoticeShowsRemoteHintsIgnoresBackAndLogsIt() throws Exception {
        // The hint is split on commas: for "更新,请更新插件,然后重启" the second piece goes to the first hint
        // view and the third to the second, and the logged event carries "请更新插件,然后重启".
        try (LocalServer server = new LocalServer(
                "{\"update_config\":{\"hint_text\":\"更新,请更新插件,然后重启\",\"update_plugins\":[]}}", "{}")) {
            server.fetchSettings();
            UpdateNoticeActivity activity = Robolectric.buildActivity(UpdateNoticeActivity.class).setup().get();
            assertEquals("请更新插件", ((TextView) activity.findViewById(DynamicR.getResId("tv_update_hints_one", "id"))).getText().toString());
            assertEquals("然后重启", ((TextView) activity.findViewById(DynamicR.getResId("tv_update_hints_two", "id"))).getText().toString());
            // The back press is ignored, so the activity is not finishing afterwards.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            boolean logged = false;
            // AppLog.events holds each event as an array with the name at index 0 and the
            // parameters at index 1, and keeps events from earlier tests, so any matching entry is
            // enough.
            for (Object[] event : AppLog.events) {
                logged |= "osdk_enforce_update_window_show".equals(event[0])
                        && event[1].toString().contains("请更新插件,然后重启");
            }
            assertTrue(logged);
        }
    }

    @Test
    public void debugModeDialogRecordsCrashesNewestFirst() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Clearing the shown flag makes prepare show the dialog again even if an earlier test
            // already showed it.
            DebugModeManager.Companion.setDialogShown(false);
            DebugModeManager.Companion.getInstance().prepare(activity);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The positive button installs the crash recorder, which becomes the default handler
            // used below.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Thread.UncaughtExceptionHandler recorder = Thread.getDefaultUncaughtExceptionHandler();
            // Calling uncaughtException directly records the crash without ending the test thread.
            recorder.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
            // Puts more than a second between the two crashes, so their recorded times differ even
            // at one-second granularity.
            Thread.sleep(1100);
            recorder.uncaughtException(Thread.currentThread(), new IllegalArgumentException("second crash"));

            List<CrashRecord> records = DebugModeManager.Companion.getInstance().getCrashRecords();
            assertEquals(2, records.size());
            assertEquals("second crash", records.get(0).getThrowable().getMessage());
            assertEquals("first crash", records.get(1).getThrowable().getMessage());

            // Assumes the ListView is the first child of the activity's content view; the cast
            // fails if that layout changes.
            ListView list = (ListView) ((android.view.ViewGroup) Robolectric.buildActivity(DebugModeActivity.class)
                    .setup().get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(2, list.getAdapter().getCount());
            assertTrue(((String) list.getAdapter().getItem(0)).contains("second crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void debugModeDialogCrashStackButtonOpensTheStacksAndInstallsCrashCapture() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Clearing the handler first means the assertSame below can only pass if the negative
            // button installed it.
            Thread.setDefaultUncaughtExceptionHandler(null);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DebugModeManager.Companion.setDialogShown(false);
            DebugModeManager.Companion.getInstance().prepare(activity);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs what the click posted: starting the stack screen and installing the handler.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the shadow application's queue of
            // started activities.
            assertEquals(DebugModeActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertSame(DebugModeManager.Companion.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void luffyProviderAnswersWhetherTheConfigRepositoryIsReady() throws Exception {
        // The flag is process-wide; start this process as one whose repository has not updated.
        java.lang.reflect.Field initialized = com.bytedance.ttgame.library.luffy.core.ConfigRepositoryImpl.class
                .getDeclaredField("initialized");
        // The private static AtomicBoolean is reset to false on the next line, so the first
        // provider call sees a repository that has not updated.
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        // The authority is the package name plus ".library.luffy.provider", and the "request"
        // method answers with a Bundle whose "result" is the ready flag.
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".library.luffy.provider");
        Bundle before = app.getContentResolver().call(uri, "request", null, null);
        assertFalse(before.getBoolean("result"));
        // Building a repository with one config entry and updating it sets the flag that the
        // second provider call reports.
        LuffyRepositoryTest.newRepository(app, new java.util.HashMap<>(), java.util.Collections.singletonMap("k", "v")).update();
        Bundle after = app.getContentResolver().call(uri, "request", null, null);
        assertTrue(after.getBoolean("result"));
    }

    @Test
    public void awemeAuthorizeAnswersThroughCallbackAndHonoursTheSwitch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAwemeService aweme = GBCommonSDK.getService(IAwemeService.class);
        List<String> answers = new ArrayList<>();
        AwemeAuthCallback callback = new AwemeAuthCallback() {
            @Override
            public void onSuccess(String authCode, String grantedPermissions) {
                answers.add("ok " + authCode);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                answers.add(errorCode + " " + errorMsg);
            }
        };
        // authorize returns 0, and the callback has already run before it returns, with -4 because
        // no Douyin app is installed in the Robolectric package manager.
        assertEquals(0, aweme.authorize(activity, "user_info", callback));
        assertEquals(1, answers.size());
        assertEquals("-4 Douyin is not installed", answers.get(0));

        // Only the switch answer matters here: douyin_auth false.
        try (LocalServer server = new LocalServer("{}",
                "{\"data\":{\"switchData\":{\"douyin_auth\":false}}}")) {
            // Debug mode's interceptor sees the SDK's retrofit requests.
            DebugModeManager.Companion.getInstance().registerInterceptor();
            // init fetches the switches in the background, so the loop polls up to 100 times at 50
            // ms, about five seconds, until the switch reads false; if it never does, the asserts
            // below fail.
            FunctionManager.getInstance().init(activity);
            ICoreDataService core = ServiceManager.getService(ICoreDataService.class);
            for (int i = 0; i < 100 && core.getAwemeAuthSwitch(); i++) {
                Thread.sleep(50);
            }
            // With the switch off, authorize returns 1 without calling the callback, so the answer
            // count stays at 1.
            assertEquals(1, aweme.authorize(activity, "user_info", callback));
            assertEquals(1, answers.size());
            boolean intercepted = false;
            for (org.robolectric.shadows.ShadowLog.LogItem item
                    : org.robolectric.shadows.ShadowLog.getLogsForTag("DebugInterceptor")) {
                // A "<-- 200 " log line for /gsdk/function_switch shows that the fetch passed
                // through the interceptor registered above.
                intercepted |= item.msg.startsWith("<-- 200 ") && item.msg.contains("/gsdk/function_switch");
            }
            assertTrue(intercepted);
        }
    }
}
