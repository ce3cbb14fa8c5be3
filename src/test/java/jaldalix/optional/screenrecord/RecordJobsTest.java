/*
 * Exercises the Unity-engine recording paths under Robolectric with shadowed codecs and EGL. Setup
 * boots the helper, a game activity and the lifecycle watch, picks the Unity engines and clears
 * Unity's message log. play() stands in for Unity, sending a frame and a chunk of silent voice
 * every 50 ms, while idle() and settle() give real and looper time to the recorder's threads.
 * Tests drive the floating quick-record button, the game's start, stop and save window, the
 * adapter's Unity 6 bridge and the engine facade, checking files, toasts, callbacks and messages
 * to Unity; a few check single helpers.
 */
package jaldalix.optional.screenrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.activity.ScreenRecordActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

/** Quick recording, game-driven recording and the Unity recorder bridge, run from ByteRecHelper and the screen-record service with Unity's frames and voice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowSurfaceInputCodec.class,
        ShadowRecordingEGL14.class, ShadowRecordingEGL14.ShadowEGLExt.class})
public class RecordJobsTest {
    // The test's application, used for resources, folders and started activities.
    private Application app;
    // The game's activity; floating windows are looked up through its window manager and the save
    // window is shown over it.
    private Activity game;

    @Before
    public void start() {
        Codecs.install();
        // 8 * 1024 MB is 8 GiB free, so no test runs short of space unless it lowers it, as
        // quickRecordWithoutSpaceDoesNotStart does.
        space(8 * 1024);
        // the recorder keeps its folder for the process; each test has a new app folder
        com.bytedance.ttgame.replay.ScreenRecordManager.RecordHelper.setRootDir(null);
        app = RuntimeEnvironment.getApplication();
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        settle();
        // the process-wide lifecycle watch follows this test's application (one per process on a device)
        app.registerActivityLifecycleCallbacks(AppLifecycleManager.getInstance());
        // Built after the lifecycle watch is registered, so its creation is seen by it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ByteRecHelper.onActivityCreate(game, null);
        settle();
        // what the SDK's init does for the game (the SDK starts once per process)
        GBCommonSDK.getService(IScreenRecordService.class)
                .initScreenRecord(UnionVideoEngineType.UNITY, UnionAudioEngineType.UNITY);
        CachedDataUtils.putBoolean("auto_record_icon_status", false);
        // Unity tells its version when the game starts
        UnityRecorderAdapter.getInstance().setUnityVersion(2);
        // Unity's log is static and tests read it from index 0, so messages from earlier tests are
        // dropped.
        UnityPlayer.messages.clear();
    }

    @After
    public void stop() {
        // Removes any floating window and idles so its thread can end before the next test, which
        // hiddenQuickRecordButtonEndsItsThread relies on.
        ScreenRecordManager.getInstance().hideFloatingWindow();
        idle(0);
    }

    private static void space(long mb) {
        // Robolectric's StatFs blocks are 4096 bytes, so mb * 256 blocks is mb MiB: space(100)
        // reports 25,600 free blocks, 100 MiB, with twice that in total.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (mb * 256 * 2), (int) (mb * 256), (int) (mb * 256));
    }

    /** Lets ms of real and looper time pass, Unity sending frames and voice meanwhile. */
    private static void play(long ms) {
        // One round per 50 ms: play(1600) sends 32 frames and 32 voice chunks of 4096 zero bytes
        // each, taking at least 1.6 s of real time.
        for (long t = 0; t < ms; t += 50) {
            UnityRecorderAdapter.nativeRecordTexture(7);
            UnityRecorderAdapter.nativeRecordVoice(2, new byte[4096], 4096, 1024);
            idle(50);
        }
    }

    private static void idle(long ms) {
        try {
            // At least 20 ms of real sleep even for idle(0), so recorder threads get to run; then
            // the main looper's clock moves by ms and everything due runs.
            Thread.sleep(Math.max(ms, 20));
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK starts and windows come up on their own threads: a second for them. */
    private static void settle() {
        // 50 rounds of idle(0) at 20 ms each: about a second of real time, with the looper clock
        // not moved.
        for (int i = 0; i < 50; i++) {
            idle(0);
        }
    }

    private void waitFor(String toast) {
        // Polls up to 100 times 30 ms, about 3 s, for the latest toast; the final assert shows the
        // toast last seen if the right one never came.
        for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(30);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private String string(String name) {
        // Looks the resource up by name at run time; a missing name gives id 0 and getString then
        // throws.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View overlay(String idName) {
        // Walks the root views Robolectric's window manager holds; skipping the game's own decor
        // view leaves only windows the SDK added, so null means no such overlay is shown.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            View found = v.findViewById(id(idName));
            if (found != null && v != game.getWindow().getDecorView()) {
                return found;
            }
        }
        return null;
    }

    /** A finger down and up on the view, as the user taps it. */
    private static void tap(View view) {
        // Both events share the down time t; the up comes 60 ms later at the same point (5, 5), a
        // short tap inside the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
    }

    private File[] saved() {
        // Lists only the top g_screen_records folder, not its temp subfolder, so it counts saved
        // videos; an absent folder gives an empty array.
        File[] files = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records")
                .listFiles((d, n) -> n.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    private View quickRecordButton() {
        // Turning on the free-record switch shows the floating button, found by id once the window
        // thread had a second.
        GBCommonSDK.getService(IScreenRecordService.class)
                .setScreenRecordSwitch(IScreenRecordService.FREE_RECORD_SWITCH_TYPE, true);
        settle();
        View button = overlay("rl_record");
        assertNotNull(button);
        return button;
    }

    @Test
    public void quickRecordTapTapSavesAnMp4ThatTheVideosPageLists() throws Exception {
        View button = quickRecordButton();
        // Cleared so DRAWN_US holds only the frames of this recording.
        ShadowSurfaceInputCodec.DRAWN_US.clear();
        // Taken before the tap, so the time since then bounds every stamp the recording can hold.
        long tapNs = System.nanoTime();
        tap(button);
        // Waits up to a second for the start sent to Unity; each message holds the method name at
        // index 1.
        for (int i = 0; i < 50 && UnityPlayer.messages.isEmpty(); i++) {
            idle(20);
        }
        assertEquals("NativeStartRecord", UnityPlayer.messages.get(0)[1]);
        // the game's voice sets in a little after its frames
        for (int i = 0; i < 8; i++) {
            UnityRecorderAdapter.nativeRecordTexture(7);
            idle(50);
        }
        play(1600);
        long recordedUs = (System.nanoTime() - tapNs) / 1000;
        tap(button);
        waitFor(string("union_floating_record_finish"));
        // The file may come after the toast; polls up to about 1.5 s for it.
        for (int i = 0; i < 50 && saved().length == 0; i++) {
            idle(30);
        }
        assertEquals(1, saved().length);
        // the device shadows stamp each video sample with its time; the voice samples are silence
        List<Long> videoUs = new ArrayList<>();
        // The file is read back as 8-byte words in native order: zero words are the silent voice,
        // any other word is a video stamp in microseconds.
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(saved()[0].toPath())).order(ByteOrder.nativeOrder());
        while (samples.remaining() >= 8) {
            long us = samples.getLong();
            if (us != 0) {
                videoUs.add(us);
            }
        }
        assertTrue(videoUs.toString(), videoUs.size() > 10);
        // Stamps must rise strictly, with no repeat and no step back.
        for (int i = 1; i < videoUs.size(); i++) {
            assertTrue(videoUs.toString(), videoUs.get(i) > videoUs.get(i - 1));
        }
        // every frame drawn is saved: those before the voice came and the last one
        assertEquals(new ArrayList<>(ShadowSurfaceInputCodec.DRAWN_US), videoUs);
        long lastUs = videoUs.get(videoUs.size() - 1);
        // Between 1.2 s, slack under the 1600 ms played, and the real time since the first tap.
        assertTrue(lastUs + " of " + recordedUs, lastUs > 1_200_000 && lastUs < recordedUs);
        // the device's media player reads the length of the saved video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved()[0].getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1600, 0));

        // The videos page is started as an activity; the test builds it from the intent and gives
        // its list a second to fill.
        ByteRecHelper.OpenVideosPage();
        idle(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        ScreenRecordActivity page = Robolectric.buildActivity(ScreenRecordActivity.class, next).setup().get();
        settle();
        RecyclerView list = page.findViewById(id("rc_videos"));
        // One row, for the single saved video.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void videoLengthReadByTheMediaPlayerReleasesIt() throws Exception {
        File video = new File(app.getFilesDir(), "ScreenRecord_1700000000000.mp4");
        // Sixteen bytes suffice: the length comes from the media info registered for this path,
        // not from the file's content.
        Files.write(video.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(125_000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow as it is made, so its state can be checked after the call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // 125,000 ms is 125 s, that is 2 min 5 s, formatted as "02:05".
        assertEquals("02:05", RecordFileUtils.getVideoDuration(video, app));
        // END is the state after release, so the player used for the length has been let go.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void quickRecordUnderOneSecondLeavesNoFile() {
        View button = quickRecordButton();
        tap(button);
        idle(50);
        // the encoder comes up on its own thread; Unity's next frame then starts the video
        for (int i = 0; i < 200 && ScreenRecordFacade.getInstance().getVideoInfo().getStartTimestampUs() == -1; i++) {
            UnityRecorderAdapter.nativeRecordTexture(7);
            idle(0);
        }
        // About 200 ms of frames, well under a second.
        play(200);
        // the timer ticks once, then the second tap comes as soon as taps are taken again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle(0);
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ignored) {
        }
        // This second tap stops the recording; the too-short warning and the absence of a saved
        // file are checked next.
        tap(button);
        waitFor(string("union_record_time_min"));
        idle(100);
        assertEquals(0, saved().length);
    }

    @Test
    public void quickRecordWithoutSpaceDoesNotStart() {
        View button = quickRecordButton();
        // Lowered after the button shows: 100 MiB free, which the tap must treat as too little.
        space(100);
        tap(button);
        idle(0);
        assertEquals(string("union_floating_record_no_space"), ShadowToast.getTextOfLatestToast());
        assertFalse(ScreenRecordManager.getInstance().isRecording());
    }

    // Finds live threads by the name the floating button's thread is expected to carry.
    private static List<Thread> buttonThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("FloatScreenRecordedThread")) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void hiddenQuickRecordButtonEndsItsThread() {
        // Threads left by earlier tests in the same run are taken out, so only ones this test made
        // count.
        List<Thread> before = buttonThreads();
        quickRecordButton();
        ScreenRecordManager.getInstance().hideFloatingWindow();
        settle();
        List<Thread> left = buttonThreads();
        left.removeAll(before);
        // Compared as a string so a failure lists the threads left behind.
        assertEquals("[]", left.toString());
    }

    @Test
    public void gameDrivenRecordSavedFromTheSaveWindow() {
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        List<Boolean> prepared = new ArrayList<>();
        List<UnionReplayResult> results = new ArrayList<>();
        List<Integer> saves = new ArrayList<>();
        UnionReplayCallback callback = new UnionReplayCallback() {
            @Override
            public void onPrepareResult(Boolean result, int error) {
                prepared.add(result);
            }

            @Override
            public void onResult(UnionReplayResult result) {
                results.add(result);
            }
        };
        // refused while the auto-record switch is off
        service.startRecord(callback);
        // A single false prepare while the switch is off; nothing records.
        assertEquals("[false]", prepared.toString());
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        service.startRecord(callback);
        play(1200);
        // Asked while still recording; its code is the first in saves.
        service.saveRecordResult(game, (code, path) -> saves.add(code));
        service.stopRecord();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            idle(30);
        }
        // 0 in getSuccess for the finished recording.
        assertEquals(0, results.get(0).getSuccess());
        // The save window is an overlay over the game, so its icon is found through overlay() and
        // clicked.
        service.showSaveWindow(game, 0, 0);
        settle();
        overlay("iv_save_icon").performClick();
        waitFor(string("union_screen_record_save_success"));
        assertEquals(1, saved().length);
        // Asked again after the save; this code is the second in saves, so the two calls answer 2
        // and then 1.
        service.saveRecordResult(game, (code, path) -> saves.add(code));
        service.hideSaveWindow();
        settle();
        assertNull(overlay("iv_save_icon"));
        // After the window hides the temp folder no longer exists, while the saved MP4 counted
        // above stays.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records/temp").exists());
        assertEquals("[2, 1]", saves.toString());
    }

    /** A callback that keeps the results of the recording. */
    private static UnionReplayCallback resultsInto(List<UnionReplayResult> results) {
        // The prepare answer is ignored; only results are kept, so a test can wait on the list
        // with waitFor.
        return new UnionReplayCallback() {
            @Override
            public void onPrepareResult(Boolean result, int error) {
            }

            @Override
            public void onResult(UnionReplayResult result) {
                results.add(result);
            }
        };
    }

    @Test
    public void audioSwitchedOffWhileRecordingStillEndsItsEncoder() {
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        List<UnionReplayResult> results = new ArrayList<>();
        service.startRecord(resultsInto(results));
        // The recorder behind the Unity adapter; its first encoder is followed through the stop.
        UnityRecorder recorder = UnityRecorderAdapter.getInstance().getRecorder();
        Encoder encoder = recorder.getEncoders().get(0);
        play(600);
        // the encoder and its muxer say they are active while they record
        assertTrue(encoder.isActive());
        assertTrue(encoder.getConsumers().get(0).isActive());
        // the settings turn audio off in the middle of the recording
        SettingsHolder settings = SettingsManager.getInstance().getSettings();
        // Flips the field on the live settings object; the finally puts it back, as later tests
        // read the same settings.
        ReflectionHelpers.setField(settings, "isOpenAudio", false);
        try {
            play(600);
            service.stopRecord();
            waitFor(results);
        } finally {
            ReflectionHelpers.setField(settings, "isOpenAudio", true);
        }
        assertEquals(0, results.get(0).getSuccess());
        // After the stop both the encoder and its inner audio encoder must have ended, even though
        // audio was off when the stop came.
        assertFalse(encoder.isActive());
        assertFalse(((AudioEncoder) ReflectionHelpers.getField(encoder, "audioEncoder")).isRunning());
        // an encoder added through the Recorder interface is the one the next start uses
        recorder.addEncoder(encoder);
        UnityRecorderAdapter.getInstance().startRecord();
        assertTrue(UnityRecorderAdapter.getInstance().isStarted());
        play(300);
        UnityRecorderAdapter.getInstance().stopRecord();
        // Polls up to about 3 s for that second result.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            idle(30);
        }
        assertEquals(2, results.size());
    }

    // Copies the method names, index 1 of each message, while holding the list's lock, so the copy
    // sees one consistent state.
    private List<String> unityMethods() {
        List<String> methods = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                methods.add(m[1]);
            }
        }
        return methods;
    }

    @Test
    public void unityBridgeRecordsThroughStartRecordV2AndTakesScreenShots() {
        UnityRecorderAdapter adapter = UnityRecorderAdapter.getInstance();
        // Version 6 makes the start go through Unity's own StartRecord, unlike version 2 from
        // setup, where NativeStartRecord comes first.
        adapter.setUnityVersion(6);
        adapter.setAudioEngineType(UnityRecorderAdapter.AUDIO_TYPE_UNITY_AUDIO);
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        List<UnionReplayResult> results = new ArrayList<>();
        service.startRecord(resultsInto(results));
        idle(0);
        // Unity 6 starts through its own StartRecord, which answers with startRecordV2
        assertEquals("[StartRecord]", unityMethods().toString());
        // Plays Unity's answer: the JSON config starts the recorder, and the adapter then sends
        // NativeStartRecord.
        adapter.startRecordV2("{\"enableAudio\":1,\"sampleRate\":48000,\"resolution\":1}");
        assertTrue(adapter.isStarted());
        assertTrue(unityMethods().contains("NativeStartRecord"));
        // voice that comes before its config is timed at the default rate
        UnityRecorderAdapter.nativeRecordVoice(2, new byte[4096], 4096, 1024);
        UnityRecorderAdapter.nativeRecordVoiceConfig("{\"sampleRate\":48000}");
        // 24 rounds of 50 ms of frames with V2 voice, over 1.2 s of real time.
        for (int t = 0; t < 1200; t += 50) {
            UnityRecorderAdapter.nativeRecordTexture(7);
            UnityRecorderAdapter.nativeRecordVoiceV2(2, new byte[4096], 48000, 16, 1024);
            idle(50);
        }
        // With the pause and resume back to back, the recorded time must still pass one second.
        UnityRecorderAdapter.nativeSendApplicationPauseStatus(true, System.nanoTime());
        UnityRecorderAdapter.nativeSendApplicationPauseStatus(false, System.nanoTime());
        assertTrue(adapter.getRecordTimeNanos() > 1_000_000_000L);
        // the engine's own clock counts whole seconds
        assertEquals(1, ((com.bytedance.ttgame.replay.ScreenRecordManager) ScreenRecordFacade.getInstance().recorder)
                .getElapsedSeconds());

        List<Bitmap> shots = new ArrayList<>();
        // Shots arrive through the recorder's bitmap listener.
        adapter.getRecorder().setBitmapListener(shots::add);
        adapter.screenShot();
        assertTrue(unityMethods().contains("NativeTakeShoot"));
        // A 4 × 2 shot as 24 bytes, three per pixel; the bitmap handed to the listener must be 4
        // wide.
        UnityRecorderAdapter.nativeRecordBitmap(4, 2, new byte[4 * 2 * 3], 1);
        idle(0);
        assertEquals(4, shots.get(0).getWidth());

        service.stopRecord();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            idle(30);
        }
        assertFalse(adapter.isStarted());
        assertTrue(unityMethods().contains("NativeStopRecord"));
        assertTrue(new File(results.get(0).getVideoPath()).length() > 0);
    }

    // Native graphics let the ImageReader surface be locked, drawn and posted, so real frames
    // reach the reader.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frameReaderTakesTheNextFrameAfterAListenerFailure() {
        List<Long> frames = new ArrayList<>();
        RgbaReaderBase reader = new RgbaReaderBase("unity", new RgbaReaderBase.FrameListener() {
            @Override
            public void onFrame(byte[] data, int width, int height, long pts) {
                frames.add(pts);
                // Only the first frame throws; the test expects the second to arrive anyway.
                if (frames.size() == 1) {
                    throw new IllegalStateException("listener failed");
                }
            }

            @Override
            public void onStopped() {
            }
        }) {
        };
        // A 4 × 2 frame size.
        reader.configure(4, 2, 30, 0);
        reader.startReader();
        for (int i = 0; i < 2; i++) {
            Surface surface = reader.imageReader.getSurface();
            // Posting an empty canvas queues one frame on the reader's surface; idle lets it reach
            // the listener.
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            idle(0);
        }
        reader.stopReader();
        // Both frames came, so the failure in the first did not stop the reader.
        assertEquals(2, frames.size());
    }

    @Test
    public void screenShotTurnedByNoAngleIsNotRecycled() {
        // A 4 × 2 RGB bitmap from 24 zero bytes.
        Bitmap shot = BitmapUtils.createBitmapFromRgb(new byte[4 * 2 * 3], 4, 2);
        // Rotating by 0 degrees with recycling asked for must still return a bitmap that is not
        // recycled.
        assertFalse(BitmapUtils.rotateBitmap(shot, 0, true).isRecycled());
    }

    /** The 8-byte words of the recording in the temp folder that hold Unity's silent voice, not a video stamp. */
    private int voiceWords() throws Exception {
        // Reads the first MP4 in the temp folder; the byte order is left as is because only zero
        // words are counted.
        File[] mp4 = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records/temp")
                .listFiles((d, n) -> n.endsWith(".mp4"));
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(mp4[0].toPath()));
        int words = 0;
        while (samples.remaining() >= 8) {
            // Each zero word counts; a nonzero word is a video stamp.
            words += samples.getLong() == 0 ? 1 : 0;
        }
        return words;
    }

    @Test
    public void muteSilencesOnlyTheRecordingItCameIn() throws Exception {
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        List<UnionReplayResult> results = new ArrayList<>();
        service.startRecord(resultsInto(results));
        // Muted during the first recording only; the second, started after a stop, must still
        // carry voice.
        UnityAudioSource.getInstance().mute();
        play(1200);
        service.stopRecord();
        waitFor(results);
        results.clear();
        service.startRecord(resultsInto(results));
        play(1200);
        service.stopRecord();
        waitFor(results);
        assertEquals(0, results.get(0).getSuccess());
        // Zero words in the temp recording show that voice samples were written.
        assertTrue(voiceWords() > 0);
    }

    /** The device's AAC encoder after it went into an error state: taking its output throws. */
    @Implements(MediaCodec.class)
    public static class ShadowFailingCodec extends ShadowSurfaceInputCodec {
        /**
         * volatile, as it is set on the test thread and read on the encoder's thread.
         */
        static volatile boolean failing;

        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Throws only on the thread named AudioEncoder, so the video side keeps working.
            if (failing && "AudioEncoder".equals(Thread.currentThread().getName())) {
                throw new IllegalStateException("codec in error state");
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
    }

    // The failing shadow takes the place of ShadowSurfaceInputCodec for this test only.
    @Test
    @Config(shadows = ShadowFailingCodec.class)
    public void recordingWhoseAudioCodecFailsStillEnds() {
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        List<UnionReplayResult> results = new ArrayList<>();
        service.startRecord(resultsInto(results));
        play(600);
        // After 600 ms of normal recording the audio output starts failing; the finally clears the
        // flag for later tests.
        ShadowFailingCodec.failing = true;
        try {
            play(300);
            service.stopRecord();
            waitFor(results);
        } finally {
            ShadowFailingCodec.failing = false;
        }
        // Exactly one result: the stop still finishes despite the audio failure.
        assertEquals(1, results.size());
    }

    /** Unity's float voice in 16-bit PCM, planar from interleaved, after a recording sized the shared buffers. */
    @Test
    public void interleavedVoiceConvertsWhateverTheEarlierSizes() {
        AudioTools tools = AudioTools.getInstance();
        // A first conversion of 4 floats sizes the shared buffers before the interleaved call.
        tools.toPcm16Bytes(new float[4], 4);
        // 3 frames of 2 channels: left 1, 0.5, 1 and right -1, 0, -1. The planar output puts left
        // first, with 1 → 32767, 0.5 → 16384 and -1 → -32768.
        byte[] pcm = tools.toPcmBytesInterleaved(new float[]{1f, -1f, 0.5f, 0f, 1f, -1f}, 3, 2);
        short[] planar = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.nativeOrder()).asShortBuffer().get(planar);
        assertEquals("[32767, 16384, 32767, -32768, 0, -32768]", java.util.Arrays.toString(planar));
        // One stereo frame is 2 samples of 2 bytes, 4 bytes; that is smaller than the earlier
        // calls, yet the output must be sized to this call.
        assertEquals(4, tools.toPcmBytesInterleaved(new float[]{0.25f, 0.25f}, 1, 2).length);
    }

    /** The recording the tob manager prepared, driven through the engine facade. */
    private List<ReplayResult> prepareThroughFacade(List<String> prepares) {
        // Filled later by the listener; callers wait on it with waitFor.
        List<ReplayResult> results = new ArrayList<>();
        ScreenRecordFacade.getInstance().prepare(game, new RecordPrepareListener() {
            @Override
            public void onPrepareResult(boolean result, int error) {
                prepares.add(result + "," + error);
            }

            @Override
            public void onResult(ReplayResult result) {
                results.add(result);
            }
        });
        return results;
    }

    private static void waitFor(List<?> results) {
        // Up to 100 × 30 ms, about 3 s; returns quietly if nothing came, leaving the caller's
        // get(0) to fail.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            idle(30);
        }
    }

    @Test
    public void stopBeforeAnyFrameFailsAndLeavesNoFile() {
        List<ReplayResult> results = prepareThroughFacade(new ArrayList<>());
        // Start and stop come back to back, before any frame from Unity.
        ScreenRecordFacade.getInstance().startRecord();
        ScreenRecordFacade.getInstance().stopRecord(game);
        waitFor(results);
        // A recording with no frames ends with result code -1.
        assertEquals(-1, results.get(0).getResultCode());
        assertFalse(UnityRecorderAdapter.getInstance().isStarted());
        // No MP4 is left in the temp folder.
        assertEquals(0, new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records/temp")
                .listFiles((d, n) -> n.endsWith(".mp4")).length);
    }

    @Test
    public void recorderErrorEndsTheRecordingSoANewOneCanPrepare() {
        List<String> prepares = new ArrayList<>();
        List<ReplayResult> results = prepareThroughFacade(prepares);
        ScreenRecordFacade.getInstance().startRecord();
        // a second start while recording: the recorder reports "already started"
        UnityRecorderAdapter.getInstance().startRecord();
        // The "already started" error reaches the prepared listener as its result.
        waitFor(results);
        assertEquals(3, results.get(0).getError());
        // A second prepare on the same facade succeeds, so the error ended the first recording;
        // both answers are true with 0.
        prepareThroughFacade(prepares);
        assertEquals("[true,0, true,0]", prepares.toString());
        // Stops the adapter's recorder and idles, so no recording runs on into the next test.
        UnityRecorderAdapter.getInstance().stopRecord();
        idle(300);
    }
}
