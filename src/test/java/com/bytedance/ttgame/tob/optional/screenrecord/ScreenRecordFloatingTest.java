package com.bytedance.ttgame.tob.optional.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;
import com.lanriren.byterechelper.ByteRecHelper;
import com.unity3d.player.UnityPlayer;

import jaldalix.optional.screenrecord.device.Codecs;
import jaldalix.optional.screenrecord.device.ShadowRecordingEGL14;
import jaldalix.optional.screenrecord.device.ShadowSurfaceInputCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** G4 (the floating record button) and G5 (game-driven recording and the save window), from the Unity calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowSurfaceInputCodec.class,
        ShadowRecordingEGL14.class, ShadowRecordingEGL14.ShadowEGLExt.class})
public class ScreenRecordFloatingTest {
    private Application app;
    private Activity game;

    @Before
    public void start() {
        Codecs.install();
        // each test has its own files dir, while the recorder keeps the first one for the process
        com.bytedance.ttgame.replay.ScreenRecordManager.RecordHelper.setRootDir(null);
        space(3_000_000);
        app = RuntimeEnvironment.getApplication();
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ByteRecHelper.onActivityCreate(game, null);
        assertTrue(waitFor(() -> ScreenRecordManager.getInstance().getActivity() == game));
        UnityPlayer.messages.clear();
    }

    @After
    public void stop() {
        ScreenRecordManager.getInstance().hideFloatingWindow();
        waitFor(() -> overlay("rl_record") == null);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void space(long freeBlocks) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, (int) freeBlocks, (int) freeBlocks);
    }

    private static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 800; i++) { // the overlay's own thread can be slow on a loaded machine
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private int res(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private View overlay(String idName) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            View found = v.findViewById(res(idName, "id"));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean sent(String method) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (method.equals(m[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** What Unity sends while it renders: a texture per frame and its audio. */
    private void unityFrames(int frames) {
        UnityRecorderAdapter.nativeRecordVoiceConfig("{\"sampleRate\":44100}");
        for (int i = 0; i < frames; i++) {
            UnityRecorderAdapter.nativeRecordTexture(7);
            UnityRecorderAdapter.nativeRecordVoice(2, new byte[4096], 4096, 1024);
            sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String string(String name) {
        return app.getString(res(name, "string"));
    }

    private List<String> mp4s(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".mp4") && f.length() > 0) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    private void quickRecordOn() {
        GBCommonSDK.getService(IScreenRecordService.class).setScreenRecordSwitch(IScreenRecordService.FREE_RECORD_SWITCH_TYPE, true);
        assertTrue(waitFor(() -> overlay("rl_record") != null && overlay("rl_record").hasOnClickListeners()));
    }

    @Test
    public void floatingButtonRecordsUnityFramesAndSavesTheVideo() {
        quickRecordOn();
        View button = overlay("rl_record");
        tap(button);
        assertTrue(waitFor(() -> sent("NativeStartRecord")));
        TextView time = (TextView) overlay("tv_record_time");
        assertTrue(waitFor(() -> time.getVisibility() == View.VISIBLE));
        assertTrue(ScreenRecordManager.getInstance().isRecording());

        unityFrames(30);
        sleep(1000);
        // the manager's one-second timer reads the running time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tap(button);
        assertTrue(waitFor(() -> sent("NativeStopRecord")));
        assertTrue(waitFor(() -> !mp4s("g_screen_records").isEmpty()));
        assertTrue(waitFor(() -> string("union_floating_record_finish").equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> time.getVisibility() == View.GONE));
        assertFalse(ScreenRecordManager.getInstance().isRecording());
    }

    @Test
    public void tapTapUnderOneSecondLeavesNoVideo() {
        quickRecordOn();
        View button = overlay("rl_record");
        tap(button);
        assertTrue(waitFor(() -> sent("NativeStartRecord")));
        unityFrames(5);
        sleep(1000); // the button takes one tap a second
        tap(button);
        assertTrue(waitFor(() -> string("union_record_time_min").equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> mp4s("g_screen_records/temp").isEmpty()));
        assertTrue(mp4s("g_screen_records").isEmpty());
    }

    @Test
    public void tooLittleSpaceRefusesToRecord() {
        quickRecordOn();
        space(1000);
        tap(overlay("rl_record"));
        assertTrue(waitFor(() -> string("union_floating_record_no_space").equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sent("NativeStartRecord"));
        assertFalse(ScreenRecordManager.getInstance().isRecording());
    }

    @Test
    public void gameDrivenRecordingSavedFromTheSaveWindow() {
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        List<Object> events = new ArrayList<>();
        UnionReplayCallback callback = new UnionReplayCallback() {
            @Override
            public void onPrepareResult(Boolean prepare, int errorCode) {
                events.add(prepare);
            }

            @Override
            public void onResult(UnionReplayResult result) {
                events.add(result);
            }
        };
        // refused while the auto switch is off
        service.startRecord(callback);
        assertEquals(Boolean.FALSE, events.remove(0));

        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        assertEquals(0, service.startRecord(callback));
        assertTrue(waitFor(() -> !events.isEmpty()));
        assertEquals(Boolean.TRUE, events.get(0));
        assertTrue(sent("NativeStartRecord"));
        int[] saved = {-1};
        service.saveRecordResult(game, (code, path) -> saved[0] = code);
        assertEquals(2, saved[0]);

        unityFrames(30);
        service.stopRecord();
        assertTrue(waitFor(() -> events.size() == 2));
        String tempPath = ((UnionReplayResult) events.get(1)).getVideoPath();
        assertTrue(new File(tempPath).length() > 0);

        service.showSaveWindow(game, 0, 0);
        assertTrue(waitFor(() -> overlay("iv_save_icon") != null));
        overlay("iv_save_icon").performClick();
        assertTrue(waitFor(() -> string("union_screen_record_save_success").equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, overlay("rl_check_tips").getVisibility());
        assertTrue(mp4s("g_screen_records").contains(new File(tempPath).getName()));

        service.hideSaveWindow();
        assertTrue(waitFor(() -> overlay("iv_save_icon") == null));
        assertFalse(new File(tempPath).getParentFile().exists());
        CachedDataUtils.putBoolean("auto_record_icon_status", false);
    }
}
