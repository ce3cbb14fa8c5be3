/*
 * Implements a title bar overlay for a video player that shows a back button, title, clock,
 * battery and network icons, and optional share, delete and cut buttons. The constructor inflates
 * the layout and decides share and cut visibility from the services available. bindVideo then
 * supplies the name and paths that the click handlers use, and it may hide the extra buttons.
 * setListener must supply the controller before the visibility and orientation callbacks run,
 * since they read its full-screen, showing, locked and cutout state. Two broadcast receivers
 * update the icons; they are registered on attach and unregistered on detach.
 */
package jaldalix.optional.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager;
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.PlayerLauncher;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.player.VideoView;
import com.bytedance.ttgame.tob.optional.share.api.IShareService;
import com.bytedance.ttgame.tob.optional.videoeditor.api.IVideoEditorService;

import jaldalix.optional.screenrecord.ScreenRecordEventLogger;

/**
 * Acts as a PlayerOverlay so the controller can drive its visibility through the interface
 * callbacks, and handles its own button clicks through onClick.
 */
public class PlayerTitleBar extends FrameLayout implements View.OnClickListener, PlayerOverlay {
    /**
     * The connectivity broadcast action, written as a literal string; it has the same value as
     * ConnectivityManager.CONNECTIVITY_ACTION.
     */
    private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private final BatteryReceiver batteryReceiver;
    private final NetworkReceiver networkReceiver;
    /**
     * True from registration in onAttachedToWindow until unregistration in onDetachedFromWindow.
     * It keeps a repeated attach from registering the receivers twice and a detach from
     * unregistering receivers that are not registered, which Android rejects with an exception.
     */
    private boolean receiversRegistered;

    /**
     * Null until setListener is called; onVisibilityAnimated and onOrientationChanged dereference
     * it without a check.
     */
    private PlayerOverlayListener controller;
    private ImageView shareButton;
    private ImageView deleteButton;
    /**
     * Kept so that a click made while this dialog is still showing does not open a second one on
     * top.
     */
    private ConfirmDialog deleteDialog;
    public ShareDialog shareDialog;
    /**
     * These three fields are set only by bindVideo, so they stay null until it runs. The delete,
     * share and cut handlers read them.
     */
    private String videoName;
    private String videoPath;
    private String outputPath;
    private final LinearLayout titleContainer;
    private final TextView titleView;
    private final TextView timeView;
    private ImageView cutButton;
    private TextView cutTipsView;

    public PlayerTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public PlayerTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTitleBar(@NonNull Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar starts hidden, so the first show in onVisibilityAnimated passes its GONE
        // check, refreshes the clock and runs the animation.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
            "union_player_layout_title_view", "layout"), this, true);
        titleContainer = findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("title_container",
            "id"));
        ImageView backButton =
            findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("back", "id"));
        backButton.setOnClickListener(this);
        titleView =
            findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("title", "id"));

        timeView = findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("sys_time",
            "id"));
        ImageView networkIcon =
            findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_network",
                "id"));
        shareButton =
            findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_share", "id"));
        shareButton.setOnClickListener(this);
        // Share is hidden only when no external share ability is set and the share service is not
        // both present and switched on. For example, no ability plus the service with the switch
        // on shows it, but the service with the switch off hides it. The && short-circuits, so
        // getShareSwitch is queried only when the service exists.
        if (PlayerLauncher.shareAbility == null && !(OptionalServiceManager
            .hasService(new OptionalServiceManager.ServiceTarget<IShareService>() {
                @Override
                public Class<IShareService> get() {
                    return IShareService.class;
                }
            }) && ServiceManager.getService(ICoreDataService.class).getShareSwitch())) {
            shareButton.setVisibility(GONE);
        } else {
            shareButton.setVisibility(VISIBLE);
        }
        deleteButton =
            findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_delete", "id"));
        deleteButton.setOnClickListener(this);
        ImageView batteryIcon =
            findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_battery",
                "id"));
        batteryReceiver = new BatteryReceiver(batteryIcon);
        networkReceiver = new NetworkReceiver(networkIcon);
        cutButton =
                findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_cut", "id"));
        cutTipsView =
                findViewById(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("cut_tips", "id"));
        // The cut button needs the editor service and an entrance config equal to 2. Otherwise
        // both the button and its tip are hidden, so the delayed hide below matters only when the
        // button is shown.
        if ((OptionalServiceManager.hasService(new OptionalServiceManager.ServiceTarget<IVideoEditorService>() {
            @Override
            public Class<IVideoEditorService> get() {
                return IVideoEditorService.class;
            }
        }) && (GBCommonSDK.getService(IVideoEditorService.class).getVideoEntranceConfig() == 2))) {
            cutButton.setVisibility(VISIBLE);
        } else {
            cutButton.setVisibility(GONE);
            cutTipsView.setVisibility(GONE);
        }
        cutButton.setOnClickListener(this);
        // Hides the cut tip 2000 ms after construction, however the bar is shown or hidden in
        // between.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                cutTipsView.setVisibility(GONE);
            }
        }, 2000);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Receivers are tied to the window lifetime, so a detached bar holds no registration
        // against the context.
        if (receiversRegistered) {
            getContext().unregisterReceiver(batteryReceiver);
            getContext().unregisterReceiver(networkReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!receiversRegistered) {
            // Battery changes are sent as a sticky broadcast, so the newly registered receiver
            // gets the current state at once and the icon does not wait for the next change.
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            getContext().registerReceiver(networkReceiver, new IntentFilter(CONNECTIVITY_ACTION));
            receiversRegistered = true;
        }
    }

    @Override
    public void setListener(@NonNull PlayerOverlayListener controller) {
        this.controller = controller;
    }

    /**
     * Playback state and progress leave the bar unchanged.
     */
    @Override
    public void onStateChanged(int playbackState) {

    }

    @Override
    public void onProgressChanged(int duration, int position) {

    }

    @Override
    public void onVisibilityAnimated(boolean visible, Animation animation) {
        // Outside full screen the call is ignored, so the bar stays GONE as onOrientationChanged
        // left it.
        if (!controller.isFullScreen()) {
            return;
        }

        if (visible) {
            // The state checks make a repeated show or hide a no-op, so the animation does not
            // restart. The clock text is set only here and in the other show paths; it does not
            // tick while the bar is visible.
            if (getVisibility() == GONE) {
                timeView.setText(PlayerUtils.getCurrentTime());

                setVisibility(VISIBLE);
                if (animation != null) {
                    startAnimation(animation);
                }
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (animation != null) {
                    startAnimation(animation);
                }
            }
        }
    }

    @Override
    public void onOrientationChanged(int state) {
        // In full screen the bar is shown only while the controller is showing and not locked. Every
        // other state hides it.
        if (state == VideoView.PLAYER_FULL_SCREEN) {
            if (controller.isShowing() && !controller.isLocked()) {
                setVisibility(VISIBLE);
                timeView.setText(PlayerUtils.getCurrentTime());
            }
            titleView.setSelected(true);
        } else {
            setVisibility(GONE);
            titleView.setSelected(false);
        }

        Activity activity = PlayerUtils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        // With a display cutout, the cutout height is added as padding on the side the cutout sits
        // on. For example, a height of 80 in landscape gives a left padding of 80, and in reverse
        // landscape a right padding of 80. Portrait clears the padding, and any other requested
        // orientation keeps the previous padding.
        if (controller.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controller.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                titleContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                titleContainer.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                titleContainer.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Locking hides the bar and unlocking shows it with a fresh clock. Unlike
     * onVisibilityAnimated, this does not check full screen.
     */
    @Override
    public void onLockStateChanged(boolean locked) {
        if (locked) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            timeView.setText(PlayerUtils.getCurrentTime());
        }
    }

    @Override
    public void onClick(View v) {
        // The ids come from runtime resource lookups rather than compile-time constants, so an
        // if-else chain is used because a switch needs constant case labels.
        int id = v.getId();
        final Activity activity = PlayerUtils.getActivity(getContext());
        if (id == com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("back", "id")) {
            activity.finish();
        } else if (id == com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_delete",
            "id")) {
            // While a dialog from an earlier click is still open, the click is ignored.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                return;
            }
            deleteDialog = new ConfirmDialog(activity);
            deleteDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean confirm) {
                    // finish only schedules the activity to close, so the delete, report and toast
                    // below still run inside this callback.
                    if (confirm) {
                        activity.finish();
                        VideoFileHelper.deleteVideo(activity, videoPath);
                        VideoReporter.reportDelete(videoName);
                        CustomToast.showToast(activity, activity.getString(
                            com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("union_player_delete_file",
                                "string")));
                    }
                }
            });
            deleteDialog.show();
        } else if (id == com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_share",
            "id")) {
            // An external share ability takes precedence over the built-in dialog and receives
            // only the path. The dialog gets the path and uses the video name as the share source.
            if (PlayerLauncher.shareAbility != null){
                PlayerLauncher.shareAbility.share(videoPath);
            } else{
                if (shareDialog != null && shareDialog.isShowing()) {
                    return;
                }
                shareDialog = new ShareDialog(activity);
                shareDialog.setVideoPath(videoPath);
                shareDialog.setShareSource(videoName);
                shareDialog.show();
            }
        } else if (id == com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId("iv_cut",
                "id")) {
            // The editor gets the source path and the output path from bindVideo, plus a
            // "video_play" source tag. The click log that follows uses the same tag.
            GBCommonSDK.getService(IVideoEditorService.class).startVideoEditor(getContext(), videoPath, outputPath, "video_play");
            ScreenRecordEventLogger.sendEditButtonClickLog("video_play", videoName);
        }
    }

    /**
     * outputPath is passed to the editor. When extraFunction is false, share, delete, cut and
     * the cut tip are all hidden.
     */
    public void bindVideo(String videoName, String videoPath, String outputPath, boolean extraFunction) {
        // Can be called again to rebind; hidden buttons are never made visible again here, so a
        // later call with extraFunction true does not restore them.
        this.videoName = videoName;
        this.videoPath = videoPath;
        this.outputPath = outputPath;
        if (!extraFunction) {
            shareButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            cutButton.setVisibility(GONE);
            cutTipsView.setVisibility(GONE);
        }
        // The show report fires only if the cut button is still visible here. That requires the
        // editor entrance to be enabled and extraFunction to be true.
        if (cutButton.getVisibility() == VISIBLE) {
            ScreenRecordEventLogger.sendEditButtonShowLog("video_play", videoName);
        }

    }

    /**
     * Static, so it keeps a reference only to the icon and not to the outer view.
     */
    private static class BatteryReceiver extends BroadcastReceiver {
        private final ImageView batteryIcon;

        public BatteryReceiver(ImageView batteryIcon) {
            this.batteryIcon = batteryIcon;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without extras carries no level, so the icon keeps its last level.
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            // Battery charge in percent, used as the drawable's level
            int level = extras.getInt(BatteryManager.EXTRA_LEVEL) * 100
                / extras.getInt(BatteryManager.EXTRA_SCALE);

            // Multiplying before dividing keeps integer division from truncating. Level 45 at
            // scale 100 gives 45, and level 90 at scale 200 also gives 45.
            batteryIcon.getDrawable().setLevel(level);
        }
    }

    /**
     * Static like BatteryReceiver; it swaps the icon image according to the active network.
     */
    private static class NetworkReceiver extends BroadcastReceiver {
        private final ImageView iconView;

        public NetworkReceiver(ImageView iconView) {
            this.iconView = iconView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // No active network, or one that is not available, shows the no-network icon and skips
            // the type checks.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                iconView.setImageResource(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
                    "union_player_ic_action_no_network", "drawable"));
                return;
            }
            // Wi-Fi gets its own icon, mobile is split further by radio technology, and any other
            // type leaves the icon as it was.
            int type = networkInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    iconView.setImageResource(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
                        "union_player_ic_action_wifi", "drawable"));
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    int networkType = ((TelephonyManager) context.
                            getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                    // The HSPA, UMTS, EVDO and eHRPD subtypes above share the 3G icon, LTE maps to
                    // 4G and NR to 5G. Every other subtype, including an unknown one, falls to the
                    // 2G icon in the default branch.
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            // fall_through.
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            iconView.setImageResource(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
                                "union_player_ic_action_3g", "drawable"));
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            iconView.setImageResource(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
                                "union_player_ic_action_4g", "drawable"));
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            iconView.setImageResource(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
                                "union_player_ic_action_5g", "drawable"));
                            break;
                        default:
                            iconView.setImageResource(com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR.getResId(
                                "union_player_ic_action_2g", "drawable"));
                            break;
                    }
                    break;
                // Network types other than Wi-Fi and mobile keep the previous icon instead of
                // showing no network.
                default:
                    break;
            }
        }
    }
}
