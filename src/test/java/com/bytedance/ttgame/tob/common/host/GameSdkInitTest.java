/*
 * Two Robolectric tests drive the SDK through the ByteRecHelper entry points in the order the host
 * calls them: attachBaseContext, onApplicationCreate, then onActivityCreate. The main looper is
 * idled after each one so that posted work runs. The first test blanks appId and sees init fail
 * with a toast, leaving the video engine untouched. It then restores appId and checks the
 * INITIALIZED state, a single sdk_init monitor event, a device id shared by AppLog and the app-log
 * service, and the Unity engine type. The second writes a debug file and checks that confirming
 * the Debug Mode reminder installs the debug manager as the default crash handler.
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
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.main.StateManager;
import com.bytedance.ttgame.tob.common.host.main.debug.DebugModeManager;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType;
import com.lanriren.byterechelper.ByteRecHelper;

import jaldalix.common.host.SdkLogHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The host's calls into ByteRecHelper run GBCommonSDK init to onSuccess, which sets up the
 * screen-record service with the Unity engine; a config without appId fails with -2 and a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameSdkInitTest {

    /** The SDK state and the log level are process-wide; start as a fresh process whatever ran before. */
    private static void freshProcess() throws Exception {
        // Writes private static fields through reflection; renaming currentState or cachedLogLevel
        // makes getDeclaredField throw NoSuchFieldException here.
        Field state = StateManager.class.getDeclaredField("currentState");
        state.setAccessible(true);
        state.set(null, StateManager.InitState.NIL);
        Field level = SdkLogHandler.class.getDeclaredField("cachedLogLevel");
        level.setAccessible(true);
        // Sets the cached log level back to null so that no earlier test's value is reused.
        level.set(null, null);
    }

    @Test
    public void initFailsWithoutAppIdThenSucceedsAndSetsUpScreenRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        // Starting from DEFAULT lets the asserts tell whether init changed the engine: it must
        // still be DEFAULT after the failed attempt and UNITY after the successful one.
        ScreenRecordManager.Companion.getInstance().setVideoEngineType(UnionVideoEngineType.DEFAULT);
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        // After the application-create work has run, the state is PREPARED and appId has been read
        // as "10001".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StateManager.InitState.PREPARED, StateManager.INSTANCE.getState());
        assertEquals("10001", CommonCoreData.getInstance().getConfig().appId);

        // A config.json without appId leaves it empty.
        CommonCoreData.getInstance().getConfig().appId = "";
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ByteRecHelper.onActivityCreate(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the prefix is checked, which carries the failure code -2; the text after it may
        // vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化失败: -2, "));
        assertEquals(UnionVideoEngineType.DEFAULT, ScreenRecordManager.Companion.getInstance().getVideoEngineType());

        // Calling onActivityCreate again on the same activity retries init after the failure.
        CommonCoreData.getInstance().getConfig().appId = "10001";
        ByteRecHelper.onActivityCreate(activity, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StateManager.InitState.INITIALIZED, StateManager.INSTANCE.getState());
        // Exactly one sdk_init event is expected across both the failed and the successful
        // attempt.
        assertEquals(1, ShadowLog.getLogsForTag("MonitorService").stream()
                .filter(log -> log.msg.startsWith("event sdk_init ")).count());
        assertFalse(AppLog.getDid().isEmpty());
        // The device id AppLog holds must be the same one the app-log service returns.
        assertEquals(AppLog.getDid(), ServiceManager.getService(
                com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService.class).getDid());
        // initScreenRecord(UNITY, UNITY) reached the registered screen-record service.
        assertTrue(GBCommonSDK.getService(IScreenRecordService.class) instanceof ScreenRecordService);
        assertEquals(UnionVideoEngineType.UNITY, ScreenRecordManager.Companion.getInstance().getVideoEngineType());
        ICoreDataService core = ServiceManager.getService(ICoreDataService.class);
        assertNotNull(core);
        // The core data service records the activity that was passed to onActivityCreate.
        assertEquals(activity, core.getGameActivity());
    }

    @Test
    public void debugModeInitShowsTheReminderWhoseOkInstallsCrashCapture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        // the debug file turns debug mode on as config.json's debugMode does
        Files.write(new File(app.getExternalFilesDir(null), "jaldalix_debug").toPath(), "3".getBytes());
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        shadowOf(Looper.getMainLooper()).idle();
        ByteRecHelper.onActivityCreate(Robolectric.buildActivity(Activity.class).create().get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Debug Mode", shadowOf(reminder).getTitle());
        // The default handler is JVM-wide, so it is saved here and restored after the assertion to
        // keep later tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Clicking OK and then idling runs the work that installs the debug manager as the crash
        // handler.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(DebugModeManager.Companion.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
