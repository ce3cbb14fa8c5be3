package jaldalix.optional.screenrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.unity3d.player.UnityPlayer;

import jaldalix.optional.screenrecord.device.Codecs;
import jaldalix.optional.screenrecord.device.ShadowRecordingEGL14;
import jaldalix.optional.screenrecord.device.ShadowSurfaceInputCodec;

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

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class, shadows = {ShadowSurfaceInputCodec.class,
        ShadowRecordingEGL14.class, ShadowRecordingEGL14.ShadowEGLExt.class})
public class UnityRecordTest {

    @Test
    public void unityFramesAndVoiceEndInMp4() throws Exception {
        Codecs.install();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 3_000_000, 3_000_000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getExternalFilesDir(null), "DCIM/g_screen_records/temp");
        RecordConfig config = new RecordConfig(RecordQuality.HIGH, RecordMode.UNITY, AudioEngineType.UNITY,
                false, dir.getAbsolutePath(), false, Collections.<String, Object>singletonMap("did", "1"));
        final List<ReplayResult> results = new ArrayList<>();
        final boolean[] prepared = new boolean[1];
        ScreenRecordFacade facade = ScreenRecordFacade.getInstance();
        facade.initRecorder(config);
        facade.attachActivityWithConfig(activity, new RecordPrepareListener() {
            @Override
            public void onPrepareResult(boolean result, int error) {
                prepared[0] = result;
            }

            @Override
            public void onResult(ReplayResult result) {
                results.add(result);
            }
        });
        assertTrue(prepared[0]);
        UnityRecorderAdapter.getInstance().setUnityVersion(2);
        facade.startRecord();
        UnityRecorderAdapter.nativeRecordVoiceConfig("{\"sampleRate\":44100}");
        for (int i = 0; i < 20; i++) {
            UnityRecorderAdapter.nativeRecordTexture(7);
            UnityRecorderAdapter.nativeRecordVoice(2, new byte[4096], 4096, 1024);
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        facade.attachActivity(activity);
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
    }
}
