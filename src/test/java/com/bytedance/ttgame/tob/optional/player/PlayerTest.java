/*
 * Opens the video player through the registered player service and checks playback, the title bar,
 * error and replay states, deleting, saving to the album and sharing. Setup starts the recording
 * helper as an app would and writes a 4096-byte clip. It also records every shadow media player as
 * it is created. Each test makes the service start PlayerActivity from a plain host activity, then
 * builds the activity from the captured intent. The shadow player plays a path only after
 * playable() registers media info for it, and work on the disk executor is awaited before checking
 * files and toasts.
 */
package com.bytedance.ttgame.tob.optional.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.optional.player.api.AbsShareService;
import com.bytedance.ttgame.tob.optional.player.api.IPlayerService;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.PlayerActivity;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.player.VideoView;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.activity.PlayerServiceGetTarget;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.activity.ScreenRecordActivity;
import com.lanriren.byterechelper.ByteRecHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The player opened through IPlayerService plays a recorded file; error/retry, end/replay,
 * delete, save to album and share run from its title bar and panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerTest {
    private Application app;
    private File video;
    private Activity host;
    /**
     * Filled by the create listener; index 0 is the first player created during the current test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Runs the helper's application hooks in the order the app lifecycle calls them; idle()
        // then runs what they posted to the main thread.
        ByteRecHelper.attachBaseContext(app);
        ByteRecHelper.onApplicationCreate(app);
        idle();
        File dir = new File(app.getExternalFilesDir(null), "record");
        dir.mkdirs();
        video = new File(dir, "clip.mp4");
        // The bytes are never decoded; the shadow player plays from registered media info. The
        // file only has to exist with a known length, which the album test compares against.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // Keeps each shadow so tests can read its data source and state, such as STARTED, PAUSED
        // or END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        IPlayerService service = com.bytedance.ttgame.tob.framework.service.common.ServiceManager
                .getService(IPlayerService.class);
        // Starts each test with no host share ability, so the share icon opens the built-in panel;
        // the last test sets one.
        service.setShareAbility(null);
    }

    /**
     * Runs the main-looper tasks due now; delayed tasks wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a duration for the clip's path with no preparation delay; without this call the
     * shadow player can't play the file.
     */
    private void playable(int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Opens the player as the videos page does: through the registered IPlayerService. */
    private ActivityController<PlayerActivity> open(boolean onlyPlay) {
        // The callback runs with the player service. onlyPlay chooses the bare playback call;
        // otherwise playVideo also gets an extra path argument.
        OptionalServiceManager.getService(PlayerServiceGetTarget.INSTANCE,
                (OptionalServiceManager.ServiceRunnable<IPlayerService>) service -> {
                    if (onlyPlay) {
                        service.onlyPlayVideo(host, "clip.mp4", video.getPath());
                    } else {
                        service.playVideo(host, "clip.mp4", video.getPath(), "/editor");
                    }
                });
        // The service only starts an activity, and Robolectric doesn't create it, so the test
        // builds PlayerActivity from the captured intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(DynamicR.getResId(id, "id"));
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(DynamicR.getResId(id, "id"));
    }

    /**
     * Walks up the parent chain, and any ancestor that isn't VISIBLE counts as hidden. For
     * example, a visible title inside a GONE bar returns false.
     */
    private static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues a countdown on the disk executor and waits up to 5 seconds for it. The test relies on
     * it running after disk work queued before it.
     */
    private static void waitDisk() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AppExecutors.getInstance().diskIO().execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void playVideoPlaysTheFileWithTitleBarAndFollowsTheLifecycle() {
        // At 60 seconds the clip can't finish during the idleFor calls below.
        playable(60000);
        ActivityController<PlayerActivity> controller = open(false);
        PlayerActivity activity = controller.get();
        VideoView videoView = (VideoView) view(activity, "videoView");

        // Exactly one player is expected for the opened activity.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(video.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(videoView.isPlaying());
        assertEquals(60000, videoView.getDuration());
        assertTrue(shown(view(activity, "title")));
        assertEquals("clip.mp4", ((TextView) view(activity, "title")).getText().toString());
        // The system time shows two digits, a colon, then two digits.
        assertTrue(((TextView) view(activity, "sys_time")).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(shown(view(activity, "iv_delete")));
        // no video editor in this program: no cut
        assertFalse(shown(view(activity, "iv_cut")));

        // battery and network reach their icons
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 20));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Level 9 of scale 20 is 45 percent, which becomes the battery drawable's level.
        assertEquals(45, ((ImageView) view(activity, "iv_battery")).getDrawable().getLevel());
        assertEquals(DynamicR.getResId("union_player_ic_action_wifi", "drawable"),
                shadowOf(((ImageView) view(activity, "iv_network")).getDrawable()).getCreatedFromResId());
        // With no active network, the same broadcast must switch the icon to the no-network
        // drawable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(DynamicR.getResId("union_player_ic_action_no_network", "drawable"),
                shadowOf(((ImageView) view(activity, "iv_network")).getDrawable()).getCreatedFromResId());

        // the controls hide while playing; a tap on the video brings them back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of playback with no touch hides the controls.
        assertFalse(shown(view(activity, "title")));
        // The title's third ancestor is the view that takes the tap.
        View surface = (View) view(activity, "title").getParent().getParent().getParent();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap. The 400 ms idle that follows
        // lets delayed tap handling run.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 500, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shown(view(activity, "title")));

        // audio focus: held while playing; a transient loss pauses and the gain plays on
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The last focus request's listener is used to simulate focus changes from the system.
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertNotNull(request);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        // Pausing the activity abandons focus with the same listener.
        assertEquals(request.listener, audio.getLastAbandonedAudioFocusListener());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // focus given up on pause is asked for again
        assertNotSame(request, audio.getLastAudioFocusRequest());

        view(activity, "back").performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity must release the player, which leaves it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void unplayableFileShowsErrorViewAndRetryPlays() {
        // No playable() here, so the path has no media info and playback fails, showing the retry
        // button.
        ActivityController<PlayerActivity> controller = open(false);
        PlayerActivity activity = controller.get();
        View retry = view(activity, "status_btn");
        assertTrue(shown(retry));
        assertFalse(((VideoView) view(activity, "videoView")).isPlaying());

        // Registering the media before the retry lets the second attempt play.
        playable(3000);
        retry.performClick();
        idle();
        assertFalse(shown(retry));
        assertTrue(((VideoView) view(activity, "videoView")).isPlaying());
    }

    @Test
    public void endShowsCompleteViewAndReplayPlaysFromStart() {
        playable(1000);
        PlayerActivity activity = open(false).get();
        View replay = view(activity, "iv_replay");
        assertFalse(shown(replay));

        // 1500 ms runs past the 1000 ms clip, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        assertTrue(shown(replay));
        // the title bar stays up at the end, so back and delete are at hand
        assertTrue(shown(view(activity, "title")));

        replay.performClick();
        idle();
        assertFalse(shown(replay));
        VideoView videoView = (VideoView) view(activity, "videoView");
        assertTrue(videoView.isPlaying());
        // A position under 500 ms shows replay restarted near the beginning, not at the end.
        assertTrue(videoView.getCurrentPosition() < 500);
    }

    @Test
    public void tapInVideosPagePlaysAndDeleteWithConfirmRemovesItFromThePage() throws Exception {
        // The helper needs a game activity before the videos page can open.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ByteRecHelper.onActivityCreate(game, null);
        idle();
        File recorded = new File(new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "g_screen_records"),
                "org_screen_record_1600000000000.mp4");
        recorded.getParentFile().mkdirs();
        recorded.createNewFile();
        String name = recorded.getName();
        // Stands in for the duration the recorder caches per video under name plus
        // "recordDuration"; the delete must clear it.
        CachedDataUtils.putString(name + "recordDuration", "00:03");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        ByteRecHelper.OpenVideosPage();
        idle();
        ActivityController<ScreenRecordActivity> pageController = Robolectric.buildActivity(ScreenRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The videos page scans files on the disk thread; after waitDisk, idle() runs the posted
        // list update.
        waitDisk();
        idle();
        RecyclerView list = (RecyclerView) view(pageController.get(), "rc_videos");
        // Measuring and laying out the list creates the view holder for position 0, which is then
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // Pausing the page now lets its later resume rescan after the delete.
        pageController.pause();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        idle();
        assertEquals(DataSource.toDataSource(recorded.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        view(activity, "iv_delete").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must keep the file and the player open.
        view(dialog, "btn_still_cancel").performClick();
        waitDisk();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(recorded.exists());

        view(activity, "iv_delete").performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Confirm deletes on the disk thread, then finishes the player and toasts on the main
        // thread; hence waitDisk before idle.
        view(dialog, "btn_confirm").performClick();
        waitDisk();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(recorded.exists());
        assertNull(CachedDataUtils.getString(name + "recordDuration"));
        assertEquals(app.getString(DynamicR.getResId("union_player_delete_file", "string")),
                ShadowToast.getTextOfLatestToast());

        // On resume the page rescans and finds no file, so the list is empty and the placeholder
        // shows.
        pageController.resume();
        waitDisk();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(pageController.get(), "ll_none_videos").getVisibility());
    }

    @Test
    public void saveToAlbumAsksStoragePermissionThenCopiesIntoTheAlbum() throws InterruptedException {
        playable(3000);
        PlayerActivity activity = open(false).get();
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        view(activity, "iv_share").performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        view(panel, "rl_save").performClick();
        // Save first asks for permission with request code 1024 and leaves the panel open.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(panel.isShowing());

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both permissions denied: nothing is copied and a permission toast is shown.
        activity.onRequestPermissionsResult(1024, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(DynamicR.getResId("union_player_upload_permission_file", "string")),
                ShadowToast.getTextOfLatestToast());

        // Grants the permissions in the shadow too, so any check the copy makes also passes, not
        // only the callback.
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1024, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitDisk();
        idle();
        // One .mp4 of the same length as the clip is expected in the album's Camera folder.
        File[] copies = album.listFiles((d, name) -> name.endsWith(".mp4"));
        assertNotNull(copies);
        assertEquals(1, copies.length);
        assertEquals(video.length(), copies[0].length());
        assertFalse(panel.isShowing());
        assertEquals(app.getString(DynamicR.getResId("union_player_already_save_to_album", "string")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToDouyinToastsTheResult() {
        playable(3000);
        PlayerActivity activity = open(false).get();
        assertTrue(shown(view(activity, "iv_share")));

        // without the Douyin app
        view(activity, "iv_share").performClick();
        // With the target app not installed, the panel reports it and starts nothing.
        clickDouyin(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(DynamicR.getResId("union_player_share_uninstall", "string")),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        // Installing the package makes the same click send the clip to that app.
        shadowOf(app.getPackageManager()).installPackage(douyin);
        view(activity, "iv_share").performClick();
        clickDouyin(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(DynamicR.getResId("union_player_share_success", "string")),
                ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.ss.android.ugc.aweme", sent.getPackage());
        // The intent must carry the clip as a file URI stream and the expected client_key extra.
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("aw_douyin_client_key", sent.getStringExtra("client_key"));
    }

    /**
     * Measures the list 800 px wide and at most 400 px tall, then lays it out so its rows exist.
     * It expects one entry and clicks it; the panel must close after the click.
     */
    private void clickDouyin(Dialog panel) {
        idle();
        RecyclerView list = (RecyclerView) view(panel, "rc_share");
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        assertEquals(1, list.getChildCount());
        assertEquals(app.getString(DynamicR.getResId("union_player_douyin", "string")),
                ((TextView) list.getChildAt(0).findViewById(DynamicR.getResId("tv_app_name", "id"))).getText().toString());
        list.getChildAt(0).performClick();
        idle();
        assertFalse(panel.isShowing());
    }

    @Test
    public void onlyPlayHidesExtrasAndHostShareAbilityTakesTheShareIcon() {
        playable(3000);
        PlayerActivity activity = open(true).get();
        // Only-play mode still plays but hides share, delete and cut.
        assertTrue(((VideoView) view(activity, "videoView")).isPlaying());
        assertFalse(shown(view(activity, "iv_share")));
        assertFalse(shown(view(activity, "iv_delete")));
        assertFalse(shown(view(activity, "iv_cut")));

        List<String> shared = new ArrayList<>();
        // With a host share ability set, the share icon hands the path to it instead of opening
        // the panel.
        com.bytedance.ttgame.tob.framework.service.common.ServiceManager.getService(IPlayerService.class)
                .setShareAbility(new AbsShareService() {
                    @Override
                    public void share(String videoPath) {
                        shared.add(videoPath);
                    }
                });
        activity = open(false).get();
        Dialog before = ShadowDialog.getLatestDialog();
        view(activity, "iv_share").performClick();
        assertEquals(List.of(video.getPath()), shared);
        // An unchanged latest dialog means no share panel was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
