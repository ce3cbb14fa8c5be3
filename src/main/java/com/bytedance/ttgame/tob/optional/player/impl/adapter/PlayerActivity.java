/*
 * Plays one video full screen. onCreate hides the title and status bars, lets content draw under
 * the system bars from Lollipop on, and inflates a layout found by name through DynamicR. It then
 * reads the extras that PlayerLauncher writes and attaches a VideoController to the VideoView
 * before giving it the URL. The lifecycle callbacks then start, resume, pause and release that
 * view. Every method first offers the call to PatchProxy.proxy and skips its own body when that
 * returns non-null.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.player.VideoView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import jaldalix.optional.player.CompletePlayerView;
import jaldalix.optional.player.ControlComponent;
import jaldalix.optional.player.ErrorPlayerView;
import jaldalix.optional.player.GestureOverlay;
import jaldalix.optional.player.PlayerBottomBar;
import jaldalix.optional.player.PlayerTitleBar;
import jaldalix.optional.player.VideoController;

public class PlayerActivity extends Activity {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null until onCreate finds it. It stays null if onCreate returned through PatchProxy or the
     * layout lacks that id, which is why each lifecycle callback checks it.
     */
    private VideoView videoView;
    /**
     * Copied from the launch extras in onCreate, and a missing extra reads as null.
     * videoOutputPath is always null after onlyPlayVideo, which never puts it.
     */
    private String videoUrl;
    private String title;
    private String videoOutputPath;

    private PlayerTitleBar titleController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A non-null result means the call was taken over, and the method returns before
        // super.onCreate runs.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false,
                "93e93a4d80c43e087ef9abdde789d954") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to run before setContentView below. A failure is only
            // printed, so the screen still opens.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 去掉Activity上面的状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setupImmersiveWindow uses Window calls such as setStatusBarColor that exist only from
        // Lollipop, so older devices get just the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupImmersiveWindow();
        }
        setContentView(DynamicR.getResId("union_player_activity", "layout"));
        videoView = findViewById(DynamicR.getResId("videoView", "id"));
        Intent intent = getIntent();
        // Without a launch intent there is nothing to play, so the activity finishes with the
        // layout inflated but no controller or URL set.
        if (intent == null) {
            finish();
            return;
        }
        videoUrl = intent.getStringExtra(PlayerLauncher.VIDEO_URL);
        title = intent.getStringExtra(PlayerLauncher.TITLE);
        videoOutputPath = intent.getStringExtra(PlayerLauncher.VIDEO_OUTPUT_PATH);
        // The controller is attached and shown before setUrl. videoView.start() comes later, from
        // onStart, which the framework runs after onCreate returns.
        VideoController controller = createController(intent);
        videoView.setVideoController(controller);
        controller.show();
        videoView.setUrl(videoUrl);
    }

    /**
     * Components are added in this order: error view, complete view, title bar, gestures, bottom bar.
     * titleController is kept in a field for the permission callback. EXTRA_FUNCTION defaults to
     * true, so only a launch that puts false turns it off.
     */
    private VideoController createController(Intent intent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false,
                "aa80afe04a3281af1d0adf70b4280e6a");
        if (result != null) {
            return (VideoController) result.result;
        }
        final VideoController controller = new VideoController(this);
        controller.setEnableOrientation(true);
        controller.addControlComponent(new ControlComponent[]{new ErrorPlayerView(this)});
        controller.addControlComponent(new ControlComponent[]{new CompletePlayerView(this)});
        titleController = new PlayerTitleBar(this);
        // From playVideo the flag takes its default of true and all three strings may be set. From
        // onlyPlayVideo the flag is false and videoOutputPath is null.
        titleController.bindVideo(title, videoUrl, videoOutputPath, intent.getBooleanExtra(PlayerLauncher.EXTRA_FUNCTION, true));
        titleController.setTitle(title);
        controller.addControlComponent(new ControlComponent[]{titleController});
        controller.addControlComponent(new ControlComponent[]{new GestureOverlay(this)});
        controller.addControlComponent(new ControlComponent[]{new PlayerBottomBar(this)});
        controller.setCanChangePosition(true);
        return controller;
    }

    /**
     * LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content extend under the status bar. The
     * transparent colour with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the video show through it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupImmersiveWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "8b34407ac3a578f4b39020264c58f21e") != null) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Short-edges cutout mode exists only from API 28. Below that level the attributes are
        // written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onStart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "b8aea981e830885dc526a1693baa2916") != null) {
            return;
        }
        super.onStart();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "6286f1ca49168a29cb1108f95f995c06") != null) {
            return;
        }
        // On first display the view gets start() from onStart and then resume() here. After a
        // pause that did not stop the activity, only resume() is called.
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "1b99c595a996b9b6e34ab82624b05974") != null) {
            return;
        }
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "af845b067e1237e01fbe95cffcd74520") != null) {
            return;
        }
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is boxed to an Integer because PatchProxy takes its arguments as an Object
        // array.
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), permissions, grantResults}, this,
                changeQuickRedirect, false, "877e3e855e9686aa74cce54b2fc41cfc") != null) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers no results
        if (requestCode == 1024 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 同意权限
                if (titleController != null && titleController.shareDialog != null) {
                    titleController.shareDialog.saveVideo();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // 拒绝权限
                CustomToast.showToast(this, getString(DynamicR.getResId("union_player_upload_permission_file", "string")));
            }
        }
    }
}
