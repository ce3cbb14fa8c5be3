/*
 * Exercises the settings page, the videos page and the switch API through the helper's static
 * entry points, with the SDK started. Setup runs the application and activity hooks, then sets the
 * quick, auto and quality switches off. A page opens when a helper call starts
 * ScreenRecordActivity, and the test builds it from the captured intent. The floating button is
 * added and removed off the main thread in the game's window manager, and the video list is filled
 * from the disk thread. Checks on either one poll with short sleeps, and each test ends by hiding
 * the floating window.
 */
package com.bytedance.ttgame.tob.optional.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.activity.ScreenRecordActivity;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton;
import com.lanriren.byterechelper.ByteRecHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The settings page, the videos page and the switch API, run from ByteRecHelper as Unity calls it,
 * with the SDK started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenRecordPagesTest {
    private Application app;
    private ActivityController<Activity> gameController;
    private Activity game;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        idle();
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        ByteRecHelper.onActivityCreate(game, null);
        idle();
        // Stored switch states outlive a page, so each test starts with all three off.
        CachedDataUtils.putBoolean("record_icon_status", false);
        CachedDataUtils.putBoolean("auto_record_icon_status", false);
        CachedDataUtils.putBoolean("record_high_quality_status", false);
    }

    @After
    public void stop() {
        // Removes the floating button so it doesn't carry into the next test.
        ScreenRecordManager.getInstance().hideFloatingWindow();
        idle();
    }

    static void idle() {
        // 50 rounds with 20 ms sleeps, about one second, so work posted from other threads reaches
        // the main looper and runs.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        // Looks up a view id by name in the app's package; the lookup returns 0 when there is no
        // such name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private ScreenRecordActivity openPage(Runnable unityCall) {
        unityCall.run();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ScreenRecordActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric doesn't launch started activities, so the page is built from the intent.
        ScreenRecordActivity page = Robolectric.buildActivity(ScreenRecordActivity.class, next).setup().get();
        idle();
        return page;
    }

    private boolean floatingButtonShown() {
        View root = game.getWindow().getDecorView();
        // Searches the window manager's views, except the game's own decor view, for one holding
        // the record icon.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v != root && v.findViewById(id("iv_record_icon")) != null) {
                return true;
            }
        }
        return false;
    }

    /** The list is scanned on the disk thread; the spinner goes when it arrives. */
    private boolean listed(Activity page) {
        // Up to 400 rounds of 25 ms, about ten seconds, for the spinner to go.
        for (int i = 0; i < 400 && page.findViewById(id("pb_game_video")).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
        return page.findViewById(id("pb_game_video")).getVisibility() == View.GONE;
    }

    /** The button is added and removed on its own thread. */
    private boolean shownWithin(boolean shown) {
        // Same ten-second poll, until the button is present or absent as asked.
        for (int i = 0; i < 400 && floatingButtonShown() != shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
        return floatingButtonShown() == shown;
    }

    @Test
    public void settingsPageQuickAndAutoSwitchesPersistAndExcludeEachOther() {
        ScreenRecordActivity page = openPage(ByteRecHelper::OpenSRSettingPage);
        SwitchButton quick = page.findViewById(id("sb_quick_record"));
        SwitchButton auto = page.findViewById(id("sb_auto_record"));
        assertFalse(quick.isChecked());

        // Turning quick record on stores true and shows the floating button.
        quick.performClick();
        idle();
        assertTrue(quick.isChecked());
        assertTrue(CachedDataUtils.getBoolean("record_icon_status", false));
        assertTrue(shownWithin(true));

        // reopened, the page shows the stored state
        page.finish();
        ScreenRecordActivity again = openPage(ByteRecHelper::OpenSRSettingPage);
        SwitchButton quickAgain = again.findViewById(id("sb_quick_record"));
        SwitchButton autoAgain = again.findViewById(id("sb_auto_record"));
        assertTrue(quickAgain.isChecked());

        // Auto record turns quick record off, both on screen and in storage, and removes the
        // button.
        autoAgain.performClick();
        idle();
        assertTrue(autoAgain.isChecked());
        assertFalse(quickAgain.isChecked());
        assertTrue(CachedDataUtils.getBoolean("auto_record_icon_status", false));
        assertFalse(CachedDataUtils.getBoolean("record_icon_status", true));
        assertTrue(shownWithin(false));

        // "my videos" opens the list over the settings
        again.findViewById(id("iv_my_videos")).performClick();
        idle();
        // The list view appears and the settings switches are gone.
        assertNotNull(again.findViewById(id("rc_videos")));
        assertNull(again.findViewById(id("sb_quick_record")));
    }

    @Test
    public void qualitySwitchIsRefusedWhileRecording() {
        // Quick record is stored on before the page opens, then recording is set while the page is
        // open.
        CachedDataUtils.putBoolean("record_icon_status", true);
        ScreenRecordActivity page = openPage(ByteRecHelper::OpenSRSettingPage);
        SwitchButton hd = page.findViewById(id("sb_quality_record"));
        ScreenRecordManager.getInstance().setRecording(true);
        try {
            // While recording, the quality switch stays off, stores nothing and shows a prompt
            // toast.
            hd.performClick();
            idle();
            assertFalse(hd.isChecked());
            assertFalse(CachedDataUtils.getBoolean("record_high_quality_status", false));
            assertEquals(app.getString(app.getResources().getIdentifier("union_record_switch_quality_prompt", "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            // Recording is reset even if an assertion fails, so later tests aren't left recording.
            ScreenRecordManager.getInstance().setRecording(false);
        }
        // Once recording has stopped, the same click switches high quality on.
        hd.performClick();
        idle();
        assertTrue(hd.isChecked());
        assertTrue(CachedDataUtils.getBoolean("record_high_quality_status", false));
    }

    private File recordDir() {
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records");
        dir.mkdirs();
        return dir;
    }

    private File video(String name, String duration) throws Exception {
        File f = new File(recordDir(), name);
        f.createNewFile();
        // what the recorder caches for a saved video (Robolectric has no media decoder to read it)
        CachedDataUtils.putString(name + "recordDuration", duration);
        return f;
    }

    @Test
    public void videosPageListsNewestFirstAndTapPlays() throws Exception {
        long older = 1600000000000L;
        long newer = older + 30L * 24 * 3600 * 1000; // 30 days later: past the int range in ms
        video("org_screen_record_" + older + ".mp4", "00:03");
        video("org_screen_record_" + newer + ".mp4", "01:02");

        ScreenRecordActivity page = openPage(ByteRecHelper::OpenVideosPage);
        assertTrue(listed(page));
        RecyclerView list = page.findViewById(id("rc_videos"));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The name's timestamp orders the list: the later one, with duration 01:02, is first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(id("ll_none_videos")).getVisibility());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("01:02", ((TextView) first.findViewById(id("tv_duration"))).getText().toString());
        // A video not yet opened shows its red dot.
        assertEquals(View.VISIBLE, first.findViewById(id("iv_reddot")).getVisibility());

        first.performClick();
        idle();
        // Tapping stores its red-dot flag as false under a key built from the file name.
        assertFalse(CachedDataUtils.getBoolean("video_red_dot_status_org_screen_record_" + newer + ".mp4", true));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bytedance.ttgame.tob.optional.player.impl.adapter.PlayerActivity", play.getComponent().getClassName());
        String newest = new File(recordDir(), "org_screen_record_" + newer + ".mp4").getAbsolutePath();
        boolean hasPath = false;
        // Checks every extra for the absolute path, so the test doesn't depend on the extra's key.
        for (String key : play.getExtras().keySet()) {
            hasPath |= newest.equals(play.getExtras().get(key));
        }
        assertTrue(hasPath);
    }

    @Test
    public void videosPageWithoutVideosShowsPlaceholder() {
        for (File f : recordDir().listFiles()) {
            f.delete();
        }
        ScreenRecordActivity page = openPage(ByteRecHelper::OpenVideosPage);
        assertTrue(listed(page));
        assertEquals(View.VISIBLE, page.findViewById(id("ll_none_videos")).getVisibility());
    }

    @Test
    public void switchApiFreeAndAutoExcludeEachOther() {
        IScreenRecordService service = GBCommonSDK.getService(IScreenRecordService.class);
        AtomicReference<Boolean> got = new AtomicReference<>();
        // Setting the free switch returns 0 and shows the floating button.
        assertEquals(0, service.setScreenRecordSwitch(IScreenRecordService.FREE_RECORD_SWITCH_TYPE, true));
        idle();
        assertTrue(shownWithin(true));
        service.setScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, true);
        idle();
        assertTrue(shownWithin(false));
        // got is read right after each call, so the callback is expected to run before
        // getScreenRecordSwitch returns.
        service.getScreenRecordSwitch(IScreenRecordService.FREE_RECORD_SWITCH_TYPE, got::set);
        assertFalse(got.get());
        service.getScreenRecordSwitch(IScreenRecordService.AUTO_RECORD_SWITCH_TYPE, got::set);
        assertTrue(got.get());
    }

    @Test
    public void finishingTheGameReleasesRecorderAndActivity() {
        GBCommonSDK.getService(IScreenRecordService.class).setScreenRecordSwitch(IScreenRecordService.FREE_RECORD_SWITCH_TYPE, true);
        idle();
        assertTrue(shownWithin(true));
        game.finish();
        // Destroying the game activity must remove the button and clear the manager's activity.
        gameController.pause().stop().destroy();
        idle();
        assertTrue(shownWithin(false));
        assertNull(ScreenRecordManager.getInstance().getActivity());
    }
}
