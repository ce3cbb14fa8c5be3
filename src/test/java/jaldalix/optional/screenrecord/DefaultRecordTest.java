/*
 * Drives screen recordings with the DEFAULT video and audio engines under Robolectric. start()
 * boots the helper and a game activity, routes the bind of SRService to a real binder and picks
 * the DEFAULT engines. record() then plays the system's part: it launches the handler activity,
 * answers its capture request and hands each started command to SRService. The tests check three
 * things: granted consent yields a non-empty MP4 in the temp folder and binds again on the next
 * recording, refusal reports the rejection code and writes nothing, and an encoder gets the name
 * asked for.
 */
package jaldalix.optional.screenrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.bytedance.ttgame.replay.CodecWrapper;
import com.bytedance.ttgame.replay.SRService;
import com.bytedance.ttgame.replay.ScreenRecordHandlerActivity;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;
import com.lanriren.byterechelper.ByteRecHelper;

import jaldalix.optional.screenrecord.device.Codecs;
import jaldalix.optional.screenrecord.device.ShadowScreenProjection;
import jaldalix.optional.screenrecord.device.ShadowSurfaceInputCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The DEFAULT engine types record the screen through MediaProjection, driven by the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowSurfaceInputCodec.class,
        ShadowScreenProjection.class, ShadowScreenProjection.ShadowProjectionManager.class})
public class DefaultRecordTest {
    // Each prepare callback is kept as "result,error", so a whole run compares as one string such
    // as "[true,0]".
    private final List<String> prepares = new ArrayList<>();
    // Final results in arrival order, one per finished recording.
    private final List<UnionReplayResult> results = new ArrayList<>();
    private IScreenRecordService service;
    private File dir;
    private Activity game;
    private SRService srService;

    // Twenty rounds of running the main looper with a 20 ms real sleep between them, about 400 ms,
    // so work on background threads can post back to the main thread and be run.
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Starts a recording; the user answers the capture consent with consent. */
    private void start(int consent) {
        Codecs.install();
        // Robolectric's StatFs blocks are 4096 bytes, so 3,000,000 available blocks report about
        // 12 GB free on the data directory.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 3_000_000, 3_000_000);
        // Resets the root folder the recorder keeps between tests, as each test runs with a new
        // application folder.
        com.bytedance.ttgame.replay.ScreenRecordManager.RecordHelper.setRootDir(null);
        Application app = RuntimeEnvironment.getApplication();
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        idle();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ByteRecHelper.onActivityCreate(game, null);
        idle();
        // the system: SRService answers the bind
        srService = Robolectric.buildService(SRService.class).create().get();
        // The real binder from onBind is what the SDK receives when it binds SRService, so its
        // calls reach the same srService instance that record() drives with commands.
        IBinder binder = srService.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SRService.class), binder);
        // as on a device, unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        service = GBCommonSDK.getService(IScreenRecordService.class);
        // 0 is the return expected when the DEFAULT engines are taken.
        assertEquals(0, service.initScreenRecord(UnionVideoEngineType.DEFAULT, UnionAudioEngineType.DEFAULT));
        // Without the auto-record switch startRecord is refused, as RecordJobsTest shows, so it is
        // turned on before record().
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        // Where a finished DEFAULT recording is expected: the temp folder under DCIM in the app's
        // external files.
        dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records/temp");
        record(consent);
    }

    /** The game asks for a recording; a consent already given is not asked again. */
    private void record(int consent) {
        Application app = RuntimeEnvironment.getApplication();
        service.startRecord(new UnionReplayCallback() {
            @Override
            public void onPrepareResult(Boolean result, int error) {
                prepares.add(result + "," + error);
            }

            @Override
            public void onResult(UnionReplayResult result) {
                results.add(result);
            }
        });
        idle();
        // startRecord is expected to have started ScreenRecordHandlerActivity from the game;
        // Robolectric does not launch it by itself, so the test builds it from that intent.
        Intent handler = shadowOf(game).getNextStartedActivity();
        ActivityController<ScreenRecordHandlerActivity> controller =
                Robolectric.buildActivity(ScreenRecordHandlerActivity.class, handler).create();
        ShadowActivity shadowHandler = shadowOf(controller.get());
        // Null when the handler asked for no capture, as when consent was given in an earlier
        // recording; then no result is delivered.
        ShadowActivity.IntentForResult capture = shadowHandler.getNextStartedActivityForResult();
        if (capture != null) {
            // The data Intent goes only with RESULT_OK; any other answer, such as RESULT_CANCELED,
            // comes back with null data.
            shadowHandler.receiveResult(capture.intent, consent, consent == Activity.RESULT_OK ? new Intent() : null);
        }
        // Drains every service start the app made. Robolectric does not run started services, so
        // those with EXTRA_CMD go to onStartCommand by hand and the rest are dropped.
        for (Intent command = shadowOf(app).getNextStartedService(); command != null;
                command = shadowOf(app).getNextStartedService()) {
            if (command.hasExtra(SRService.EXTRA_CMD)) {
                srService.onStartCommand(command, 0, 1);
            }
        }
        idle();
    }

    @After
    public void engineBack() {
        // Puts back the Unity engines that RecordJobsTest's setup picks, as the engine choice
        // stays with the service; skipped when start() never got the service.
        if (service != null) service.initScreenRecord(UnionVideoEngineType.UNITY, UnionAudioEngineType.UNITY);
    }

    @Test
    public void grantedConsentRecordsTheScreenIntoMp4() throws Exception {
        start(Activity.RESULT_OK);
        // One prepare callback: success with error 0.
        assertEquals("[true,0]", prepares.toString());
        // Real time for frames to be encoded before the duration is read.
        Thread.sleep(600);
        assertTrue(ScreenRecordManager.getInstance().getRecordDuration() > 0);
        service.stopRecord();
        idle();
        assertEquals(1, results.size());
        File mp4 = new File(results.get(0).getVideoPath());
        // The video lands straight in the temp folder computed in start().
        assertEquals(dir, mp4.getParentFile());
        assertTrue(mp4.length() > 0);
        // the stop unbound the service; the next recording binds it again
        record(Activity.RESULT_OK);
        // Exactly one bound connection: the stop released the first bind, and the second recording
        // made one new bind rather than a second beside it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        service.stopRecord();
        idle();
    }

    @Test
    public void encoderIsTheOneNamed() throws Exception {
        Codecs.install();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        // The empty callback overrides nothing; only the codec's name is checked.
        CodecWrapper codec = CodecWrapper.CodecFactory.createEncoderFromFormat("test.avc.encoder", format,
                new CodecWrapper.CodecCallback() { });
        assertEquals("test.avc.encoder", codec.getMediaCodec().getName());
    }

    @Test
    public void refusedConsentReportsItAndRecordsNothing() {
        start(Activity.RESULT_CANCELED);
        // A refused consent prepares false with the USER_REJECT code and nothing else.
        assertEquals("[false," + RecordError.USER_REJECT.getCode() + "]", prepares.toString());
        // The temp folder may never have been made, so list() may return null; null and empty both
        // pass.
        String[] files = dir.list();
        assertTrue(files == null || files.length == 0);
    }
}
