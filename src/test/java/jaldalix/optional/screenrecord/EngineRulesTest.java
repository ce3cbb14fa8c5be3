package jaldalix.optional.screenrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;

import jaldalix.optional.screenrecord.device.Codecs;
import jaldalix.optional.screenrecord.device.ShadowRecordingEGL14;
import jaldalix.optional.screenrecord.device.ShadowSurfaceInputCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The UNITY controller's rules behind the facade: failed stops and errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowSurfaceInputCodec.class,
        ShadowRecordingEGL14.class, ShadowRecordingEGL14.ShadowEGLExt.class})
public class EngineRulesTest {
    private final List<String> prepares = new ArrayList<>();
    private final List<ReplayResult> results = new ArrayList<>();
    private final RecordPrepareListener listener = new RecordPrepareListener() {
        @Override
        public void onPrepareResult(boolean result, int error) {
            prepares.add(result + "," + error);
        }

        @Override
        public void onResult(ReplayResult result) {
            results.add(result);
        }
    };
    private Activity activity;
    private File dir;
    private ScreenRecordFacade facade;

    @Before
    public void prepare() {
        Codecs.install();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 3_000_000, 3_000_000);
        com.bytedance.ttgame.replay.ScreenRecordManager.RecordHelper.setRootDir(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = new File(activity.getExternalFilesDir(null), "temp");
        facade = ScreenRecordFacade.getInstance();
        facade.initRecorder(new RecordConfig(RecordQuality.HIGH, RecordMode.UNITY, AudioEngineType.UNITY,
                false, dir.getAbsolutePath(), false, Collections.<String, Object>emptyMap()));
        UnityRecorderAdapter.getInstance().setUnityVersion(2);
        facade.attachActivityWithConfig(activity, listener);
    }

    private void waitForResult() {
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void stopBeforeAnyFrameFailsAndLeavesNoFile() {
        facade.startRecord();
        facade.attachActivity(activity);
        waitForResult();
        assertEquals(-1, results.get(0).getResultCode());
        assertFalse(UnityRecorderAdapter.getInstance().isStarted());
        String[] files = dir.list();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void recorderErrorEndsTheRecordingSoANewOneCanPrepare() {
        facade.startRecord();
        // a second start while recording: the recorder reports "already started"
        UnityRecorderAdapter.getInstance().startRecord();
        waitForResult();
        assertEquals(3, results.get(0).getError());
        facade.attachActivityWithConfig(activity, listener);
        assertEquals("[true,0, true,0]", prepares.toString());
        UnityRecorderAdapter.getInstance().stopRecord();
    }
}
