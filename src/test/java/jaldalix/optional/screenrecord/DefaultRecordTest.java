package jaldalix.optional.screenrecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.bytedance.ttgame.replay.SRService;
import com.bytedance.ttgame.replay.ScreenRecordHandlerActivity;

import jaldalix.optional.screenrecord.device.Codecs;
import jaldalix.optional.screenrecord.device.ShadowScreenProjection;
import jaldalix.optional.screenrecord.device.ShadowSurfaceInputCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class, shadows = {ShadowSurfaceInputCodec.class,
        ShadowScreenProjection.class, ShadowScreenProjection.ShadowProjectionManager.class})
public class DefaultRecordTest {
    private final List<String> prepares = new ArrayList<>();
    private final List<ReplayResult> results = new ArrayList<>();
    private Activity activity;
    private SRService service;
    private File dir;

    private void prepare(int consent) {
        Codecs.install();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 3_000_000, 3_000_000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = activity.getApplication();
        service = Robolectric.buildService(SRService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SRService.class), binder);
        dir = new File(activity.getExternalFilesDir(null), "DCIM/g_screen_records/temp");
        ScreenRecordFacade facade = ScreenRecordFacade.getInstance();
        facade.initRecorder(new RecordConfig(RecordQuality.HIGH, RecordMode.DEFAULT, AudioEngineType.DEFAULT,
                false, dir.getAbsolutePath(), false, Collections.<String, Object>emptyMap()));
        facade.attachActivityWithConfig(activity, new RecordPrepareListener() {
            @Override
            public void onPrepareResult(boolean result, int error) {
                prepares.add(result + "," + error);
            }

            @Override
            public void onResult(ReplayResult result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent handler = shadowOf(activity).getNextStartedActivity();
        ActivityController<ScreenRecordHandlerActivity> controller =
                Robolectric.buildActivity(ScreenRecordHandlerActivity.class, handler).create();
        ShadowActivity shadowHandler = shadowOf(controller.get());
        Intent capture = shadowHandler.getNextStartedActivityForResult().intent;
        shadowHandler.receiveResult(capture, consent, consent == Activity.RESULT_OK ? new Intent() : null);
        for (Intent command = shadowOf(app).getNextStartedService(); command != null;
                command = shadowOf(app).getNextStartedService()) {
            if (command.hasExtra(SRService.EXTRA_CMD)) {
                service.onStartCommand(command, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedConsentRecordsTheScreenIntoMp4() throws Exception {
        prepare(Activity.RESULT_OK);
        assertEquals("[true,0]", prepares.toString());
        ScreenRecordFacade.getInstance().startRecord();
        Thread.sleep(600);
        assertTrue(ScreenRecordFacade.getInstance().getRecordDuration() > 0);
        ScreenRecordFacade.getInstance().attachActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        File mp4 = new File(results.get(0).getVideoPath());
        assertEquals(dir, mp4.getParentFile());
        assertTrue(mp4.length() > 0);
    }

    @Test
    public void refusedConsentReportsItAndRecordsNothing() {
        prepare(Activity.RESULT_CANCELED);
        assertEquals("[false," + RecordError.USER_REJECT.getCode() + "]", prepares.toString());
        ScreenRecordFacade.getInstance().startRecord();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordError.NOT_PREPARE.getCode(), results.get(0).getError());
        String[] files = dir.list();
        assertTrue(files == null || files.length == 0);
    }
}
