/*
 * A small overlay panel added straight to the host activity's window manager. It lets the user
 * save the current temporary recording and then open the result in the video editor, or open the
 * recordings page. init inflates and wires the views. show places the panel at the bottom-end
 * corner, using createLayoutParams and the offsets from setOffset, and fades the save tip after
 * five seconds. hide removes the panel and cancels any pending fades. A save goes through
 * ScreenRecordManager, whose callback stores the uri in url; the edit actions use it later.
 * setOffset only affects a later show, and hide clears the window manager, so showing again needs
 * a new instance.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast;
import com.bytedance.ttgame.tob.common.host.framework.util.FileUtils;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionSaveCallback;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.AutoRecordState;
import com.bytedance.ttgame.tob.optional.videoeditor.api.IVideoEditorService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import jaldalix.optional.screenrecord.ScreenRecordEventLogger;
import jaldalix.optional.screenrecord.RecordPaths;
import jaldalix.optional.screenrecord.RecordFileUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ScreenRecordFloatingView extends FrameLayout implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * True only between show and hide. hide checks it so that it calls removeView only on a view
     * that was actually added.
     */
    public boolean showing = false;
    /**
     * Filled by casting the constructor's context, so the context passed in must be an Activity.
     */
    public Activity hostActivity;
    private WindowManager windowManager;

    private FrameLayout checkTipsLayout;
    private ImageView saveTipsView;
    private ImageView editIcon;

    /**
     * Both fade runnables are kept in fields so hide can cancel them if they are still pending.
     */
    private Runnable checkTipsHider;
    private Runnable saveTipsHider;

    /**
     * Set in show from the shared auto-record flag. It picks the 1 or 0 value sent in the save
     * click log.
     */
    private boolean autoRecorded;

    /**
     * Offsets in dp, added to the base margins in createLayoutParams.
     */
    private int offsetY = 0;
    private int offsetX = 0;
    /**
     * Holds the uri from the last successful save. Until then it is empty, and the edit and
     * follow-up actions do nothing.
     */
    private String url;

    public ScreenRecordFloatingView(@NonNull @NotNull Context context) {
        super(context);
        hostActivity = (Activity) context;
        init();
    }

    public void init() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "366c754247530cdd1be104c215754fb1") != null) {
            return;
        }
        windowManager = hostActivity.getWindowManager();
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this FrameLayout.
        View view = inflater.inflate(DynamicR.getResId("jaldalix_record_save_videos", "layout"), this);
        checkTipsLayout = view.findViewById(DynamicR.getResId("rl_check_tips", "id"));
        // The check tips and the edit icon start out hidden. They appear only after a save has
        // produced a url and the save icon is tapped again.
        checkTipsLayout.setVisibility(View.GONE);
        editIcon = view.findViewById(DynamicR.getResId("iv_edit_icon", "id"));
        editIcon.setVisibility(View.GONE);
        editIcon.setOnClickListener(this);
        TextView editText = view.findViewById(DynamicR.getResId("tv_record_edit", "id"));
        // Without the editor, the label switches to the check-videos text, and onClick sends a tap
        // to the recordings page instead.
        if (!RecordPaths.INSTANCE.isVideoEditorAvailable()) {
            editText.setText(getResources().getText(DynamicR.getResId("union_record_check_videos", "string")));
        }
        editText.setOnClickListener(this);
        saveTipsView = view.findViewById(DynamicR.getResId("iv_save_tips", "id"));
        // The save tip fades in over 250 ms from fully transparent.
        saveTipsView.setAlpha(0f);
        saveTipsView.animate().alpha(1f).setDuration(250);
        ImageView saveIcon = view.findViewById(DynamicR.getResId("iv_save_icon", "id"));
        saveIcon.setOnClickListener(this);
    }

    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "41571b898afede82dacfa6437b366875") != null) {
            return;
        }
        if (hostActivity == null) {
            return;
        }
        // The window manager is only nulled by hide, so this works only on an instance that has
        // not been hidden.
        windowManager.addView(this, createLayoutParams(hostActivity));
        showing = true;
        // The pending auto-record flag is shared and is consumed here. Clearing it means only the
        // first panel shown afterwards counts as auto-recorded. When nothing is pending, the save
        // tip is hidden at once.
        if (AutoRecordState.autoRecordPending) {
            AutoRecordState.autoRecordPending = false;
            autoRecorded = true;
            ScreenRecordEventLogger.sendAutoVideoNoticeShowLog("game_result", "auto_recorded", "1");
        } else {
            saveTipsView.setVisibility(View.INVISIBLE);
            autoRecorded = false;
            ScreenRecordEventLogger.sendAutoVideoNoticeShowLog("game_result", "auto_recorded", "0");
        }
        // About 5000 ms after show, the tip fades out over 250 ms and then becomes INVISIBLE.
        // INVISIBLE keeps its layout space.
        saveTipsHider = new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "56ebf2b6ee9da50bf30fc4a7ae53db0b") != null) {
                    return;
                }
                saveTipsView.setAlpha(1f);
                saveTipsView.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7570ce7639badf28f3da36897377a21a") != null) {
                            return;
                        }
                        saveTipsView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        postDelayed(saveTipsHider, 5000);
    }

    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2b97fc0816e40f62b6a27a7e8f4ca9b5") != null) {
            return;
        }
        // removeView is skipped for a panel that was never shown. Any exception it throws is
        // printed and ignored, so cleanup below still runs.
        if (windowManager != null && showing) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        windowManager = null;
        showing = false;
        // Cancelling the pending fades keeps them from touching the views after the panel has been
        // removed.
        removeCallbacks(saveTipsHider);
        removeCallbacks(checkTipsHider);
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "194dcd615f930e379d4fde6ad7ff2fe7");
        if (result != null) {
            return (WindowManager.LayoutParams) result.result;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // This is an application-level window with a non-focusable flag. Key input, including
        // back, keeps going to the host activity while the panel is up.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hostActivity != null) {
            // From API 28, the panel copies the host window's cutout mode, so it lays out around a
            // display cutout the same way the game does.
            layoutParams.layoutInDisplayCutoutMode = hostActivity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        }

        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // With END|BOTTOM gravity, x and y are margins from the right and bottom edges. For
        // example, portrait with offsets 0 gives 20 dp on both. Landscape with offsetX 10 and
        // offsetY 0 gives 70 dp and 12 dp, which dp2px then turns into pixels.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        if (RecordPaths.INSTANCE.isPortrait()) {
            layoutParams.x = RecordPaths.INSTANCE.dp2px(context, offsetX + 20);
            layoutParams.y = RecordPaths.INSTANCE.dp2px(context, offsetY + 20);
        } else {
            layoutParams.x = RecordPaths.INSTANCE.dp2px(context, offsetX + 60);
            layoutParams.y = RecordPaths.INSTANCE.dp2px(context, offsetY + 12);
        }

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "f71d76176a05fb9ecc2362190f9a7fe3") != null) {
            return;
        }
        int id = v.getId();
        // The view ids are resolved at runtime through DynamicR, so they are compared with ==
        // instead of used in a switch.
        if (id == DynamicR.getResId("tv_record_edit", "id")) {
            if (RecordPaths.INSTANCE.isVideoEditorAvailable()) {
                // Without a saved url, a tap on the label does nothing when the editor is
                // available.
                if (!TextUtils.isEmpty(url)) {
                    // 打开视频编辑器
                    GBCommonSDK.getService(IVideoEditorService.class).startVideoEditor(getContext(), url, RecordPaths.INSTANCE.getEditorDir(getContext()), "game_result");
                    ScreenRecordEventLogger.sendAutoVideoNoticeClickLog("game_result", "video_edit", "0");
                    ScreenRecordEventLogger.sendEditButtonClickLog("game_result", RecordFileUtils.getRecordTime(new File(url), hostActivity));
                }
            } else {
                // 打开视频列表页面
                ScreenRecordManager.getInstance().openRecordPageFromFloating(hostActivity);
                ScreenRecordEventLogger.sendAutoVideoNoticeClickLog("game_result", "video_check", "0");
            }
        } else if (id == DynamicR.getResId("iv_save_icon", "id")) {
            // A save starts only when the temporary recording directory has content. Its log value
            // records whether the recording was auto-recorded.
            if (!FileUtils.isFileEmpty(RecordPaths.INSTANCE.getTempDir(hostActivity))) {
                // 保存录屏文件
                if (autoRecorded) {
                    ScreenRecordEventLogger.sendAutoVideoNoticeClickLog("game_result", "save", "1");
                } else {
                    ScreenRecordEventLogger.sendAutoVideoNoticeClickLog("game_result", "save", "0");
                }

                ScreenRecordManager.getInstance().saveRecord(hostActivity, new UnionSaveCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void saveResult(int code, String uri) {
                        if (PatchProxy.proxy(new Object[]{code, uri}, this, changeQuickRedirect, false, "a2afc177a177892a50942276b23d3058") != null) {
                            return;
                        }
                        // url changes only on SUCCESS with a non-null uri. Any other result leaves
                        // the previous url in place and shows no toast.
                        if (code == UnionSaveCallback.SUCCESS && uri != null) {
                            url = uri;
                            CustomToast.showToast(hostActivity, hostActivity.getString(DynamicR.getResId("union_screen_record_save_success", "string")));
                        }
                    }
                });
            }

            // The rest of the tap reads url right after saveRecord returns. If the callback has
            // not run yet, the follow-up UI appears only on a later tap. Visible check tips stop
            // the animation from restarting and a second hider from being posted.
            if (checkTipsLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            if (!TextUtils.isEmpty(url)) {
                if (RecordPaths.INSTANCE.isVideoEditorAvailable()) {
                    ScreenRecordEventLogger.sendAutoVideoNoticeShowLog("game_result", "video_edit", "0");
                    ScreenRecordEventLogger.sendEditButtonShowLog("game_result", RecordFileUtils.getRecordTime(new File(url), hostActivity));
                } else {
                    ScreenRecordEventLogger.sendAutoVideoNoticeShowLog("game_result", "video_check", "0");
                }

                // Once a follow-up action is offered, the save tip is hidden.
                saveTipsView.setVisibility(View.INVISIBLE);
                // The edit icon is used only when it is enabled and the editor is available.
                // Otherwise the check tips are shown.
                if (RecordPaths.INSTANCE.isEditIconEnabled() && RecordPaths.INSTANCE.isVideoEditorAvailable()) {
                    // An icon that is already visible stops repeated taps from running the slide
                    // animation again.
                    if (editIcon.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    editIcon.setVisibility(View.VISIBLE);
                    editIcon.setAlpha(0f);
                    // The icon slides 16 dp to the left while fading in over 500 ms. No hider is
                    // posted, so it stays visible.
                    editIcon.animate().translationX(-RecordPaths.INSTANCE.dp2px(hostActivity, 16f)).alpha(1f).setDuration(500);
                } else {
                    checkTipsLayout.setVisibility(View.VISIBLE);
                    checkTipsLayout.setAlpha(0f);
                    checkTipsLayout.animate().alpha(1f).setDuration(250);
                    // A new hider replaces the field on each showing. It leaves the tips
                    // INVISIBLE, not GONE, so the check above lets a later tap show them again.
                    checkTipsHider = new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e0596028c2e9e4e32f2b7924b5483208") != null) {
                                return;
                            }
                            checkTipsLayout.setAlpha(1f);
                            checkTipsLayout.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void run() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "24b4f6f0c6d42ca37f2f41baa4fc47df") != null) {
                                        return;
                                    }
                                    checkTipsLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    };
                    postDelayed(checkTipsHider, 5000);
                }
            }
        } else if (id == DynamicR.getResId("iv_edit_icon", "id")) {
            // The editor is not checked here because the icon only becomes visible when the editor
            // is available.
            if (!TextUtils.isEmpty(url)) {
                // 打开视频编辑器
                GBCommonSDK.getService(IVideoEditorService.class).startVideoEditor(getContext(), url, RecordPaths.INSTANCE.getEditorDir(getContext()), "game_result");
                ScreenRecordEventLogger.sendAutoVideoNoticeClickLog("game_result", "video_edit", "0");
                ScreenRecordEventLogger.sendEditButtonClickLog("game_result", RecordFileUtils.getRecordTime(new File(url), hostActivity));
            }
        }
    }

    /**
     * The order is Y then X, both in dp. They are read only by createLayoutParams, so they must be
     * set before show.
     */
    public void setOffset(int offsetY, int offsetX) {
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }
}
