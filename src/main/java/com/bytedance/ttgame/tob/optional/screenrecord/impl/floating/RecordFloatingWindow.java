/*
 * A draggable floating button is added to the host activity's window and starts or stops screen
 * recording through ScreenRecordManager, showing elapsed time while recording. setWindowShown
 * posts show and hide messages to a handler on a dedicated HandlerThread. Showing inflates the
 * layout, adds this view through the activity's WindowManager, then binds the touch and click
 * listeners. The touch listener moves the window by editing the shared layoutParams and decides
 * whether a release counts as a tap, which the click listener requires before toggling recording.
 * Recording callbacks and updateRecordTime change the icon and time text only by posting messages
 * to that handler.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult;
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionSaveCallback;
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager;

import jaldalix.optional.screenrecord.ScreenRecordEventLogger;
import jaldalix.optional.screenrecord.RecordFileUtils;

import java.io.File;

public class RecordFloatingWindow extends FrameLayout {

    /**
     * Message codes handled by RecordHandler; each view change and each window add or remove is
     * done by posting one of these.
     */
    private static final int MSG_SHOW = 0;//显示浮窗
    private static final int MSG_HIDE = 1;//移除浮窗
    private static final int MSG_STOP_RECORD = 2;//录屏结束，恢复录制图标并隐藏时间
    private static final int MSG_START_RECORD_UI = 3;//录屏开始，切换为录制中图标并显示时间
    private static final int MSG_UPDATE_TIME = 4;//时间更新
    private static final String TAG = "ScreenRecordedWindow";
    /**
     * Suffixes appended to a video file's name to build cache keys in saveRecordInfo, e.g.
     * "clip.mp4recordDuration".
     */
    private static final String KEY_RECORD_DURATION = "recordDuration";
    private static final String KEY_RECORD_TIME = "recordTime";
    private static final String DEFAULT_TIME_TEXT = "00:00";
    /**
     * Set by casting the constructor's context, so a context that is not an Activity fails with
     * ClassCastException.
     */
    private final Activity activity;

    /**
     * Bound to the looper of the HandlerThread started in init; messages are processed one at a
     * time in the order they were posted.
     */
    private RecordFloatingWindow.RecordHandler handler = null;
    /**
     * 窗口管理类
     */
    private WindowManager windowManager;
    /**
     * 是否已添加，防止添加多次
     */
    private boolean windowAttached = false;

    /**
     * 屏幕尺寸信息
     */
    private Display defaultDisplay;
    /**
     * Reused Point filled by getRealSize, first in getCommonLayoutParams and again on every drag
     * move, so it holds the latest measured real screen size.
     */
    private Point screenSize;
    /**
     * One instance shared by the initial add, every drag update and the configuration-change
     * relayout, so the window keeps its dragged position across them.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * 本次触摸是否可视为点击
     */
    private boolean clickable = false;
    /**
     * 可拖动
     */
    View.OnTouchListener dragListener = new View.OnTouchListener() {
        // touchDownPoint keeps the original press position for tap detection, while
        // downRawX/downRawY move with each MOVE event as the reference for the next step.
        final Point touchDownPoint = new Point();
        float downRawX = 0;
        float downRawY = 0;
        float rawX = 0;
        float rawY = 0;
        float deltaX = 0;
        float deltaY = 0;
        boolean dragged = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Always returns false so the view's own handling still runs and fires the click
            // listener on release; clickable is decided here on ACTION_UP before that click is
            // delivered.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    clickable = true;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    //记录按下位置
                    touchDownPoint.x = (int) downRawX;
                    touchDownPoint.y = (int) downRawY;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    // Deltas are measured from the previous event, not from the press: a press at
                    // x=100 followed by moves to 110 and 125 gives deltas 10 and 15, moving the
                    // window 25 px in total.
                    deltaX = rawX - downRawX;
                    deltaY = rawY - downRawY;

                    defaultDisplay.getRealSize(screenSize);//获取屏幕尺寸
                    // Compound assignment of a float into the int field truncates the fraction,
                    // e.g. x=200 with delta 3.7 becomes 203.
                    layoutParams.x += deltaX;//更新浮窗位置参数
                    layoutParams.y += deltaY;
                    windowManager.updateViewLayout(RecordFloatingWindow.this, layoutParams);

                    //重置
                    downRawX = rawX;
                    downRawY = rawY;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A release within touch slop of the press on both axes keeps clickable true;
                    // any larger drag makes the following click a no-op.
                    clickable = isTapGesture(event, touchDownPoint);
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    deltaX = rawX - downRawX;
                    deltaY = rawY - downRawY;
                    int halfHeight = getHeight() / 2;
                    int yThreshold = screenSize.y - halfHeight;
                    if (rawY < yThreshold) {
                        dragged = false;
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * 录屏按钮点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Clicks within 1000 ms of the last accepted toggle are ignored.
        public static final int CLICK_INTERVAL_MS = 1000;
        /**
         * 记录上次点击时间
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View view) {
            // A drag ending on the button leaves clickable false, so moving the window never
            // toggles recording.
            if (!clickable) {
                return;
            }

            long now = System.currentTimeMillis();
            long clickTimeDelta = now - lastClickTime;
            // With the last toggle at 5000 ms, a click at 5600 is dropped and one at 6000 passes;
            // lastClickTime starts at 0, so the first click always passes the interval check.
            if (clickTimeDelta >= CLICK_INTERVAL_MS) {
                if (ScreenRecordManager.getInstance().isRecording()) {
                    ScreenRecordManager.getInstance().stopRecord();
                    ScreenRecordEventLogger.sendPopballResultLog("success", ScreenRecordManager.getInstance().getRecordDuration(), "success");
                    ScreenRecordEventLogger.sendPopballClickLog("on","off");
                } else {
                    // Starting requires free space of at least the manager's minimum; the early
                    // return skips the lastClickTime update, so a retry is not throttled.
                    if (ScreenRecordManager.getInstance().getFreeSpaceMb() < ScreenRecordManager.getInstance().getMinFreeSpaceMb()) {
                        CustomToast.showToast(activity, activity.getString(DynamicR.getResId("union_floating_record_no_space", "string")));
                        ScreenRecordEventLogger.sendPopballResultLog("fail", ScreenRecordManager.getInstance().getRecordDuration(), "memory");
                        return;
                    }
                    // Starting is asynchronous; the icon and time text change only once the
                    // prepare callback succeeds.
                    startRecord();
                    ScreenRecordEventLogger.sendPopballClickLog("off","on");
                }
                lastClickTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * 录屏icon
     */
    private ImageView recordIcon;
    private TextView timeText;

    public RecordFloatingWindow(Context context) {
        super(context);
        activity = (Activity) context;
        init();
    }

    /**
     * Called from the constructor; each instance starts its own HandlerThread, and the handler
     * must exist before setWindowShown posts anything.
     */
    public void init() {
        windowManager = activity.getWindowManager();
        defaultDisplay = windowManager.getDefaultDisplay();
        screenSize = new Point();
        HandlerThread handlerThread = new HandlerThread("FloatScreenRecordedThread");
        handlerThread.start();
        handler = new RecordFloatingWindow.RecordHandler(handlerThread.getLooper());
    }

    /**
     * 显示或移除录屏浮窗，移除时如正在录屏则先停止录屏
     */
    public void setWindowShown(boolean shown) {
        ALogger.d(TAG, "ScreenRecordedWinShow:" + shown);
        if (shown) {
            // windowAttached is set on the handler thread, so two quick calls can both post
            // MSG_SHOW; the same check in addWindowView then skips the second add.
            if (windowAttached) {
                return;
            }
            handler.sendEmptyMessage(MSG_SHOW);
        } else {
            // Recording is stopped before the hide message is posted, with a toast and a "cover"
            // result log.
            if (ScreenRecordManager.getInstance().isRecording()) {
                CustomToast.showToast(activity, activity.getString(DynamicR.getResId("union_record_stop_record", "string")));
                ScreenRecordEventLogger.sendPopballResultLog("success", ScreenRecordManager.getInstance().getRecordDuration(), "cover");
                ScreenRecordManager.getInstance().stopRecord();
            }
            handler.sendEmptyMessage(MSG_HIDE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the unchanged layoutParams 500 ms after a change such as rotation; x and y
        // keep their old center offsets and are not recalculated for the new screen size.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.updateViewLayout(RecordFloatingWindow.this, layoutParams);
            }
        }, 500);

    }

    /**
     * 销毁浮窗
     */
    private void destroy() {
        // The view is removed only if it was added; the manager is then notified that the floating
        // window is gone.
        if (windowManager != null && windowAttached) {
            windowManager.removeView(this);
        }
        windowAttached = false;
        windowManager = null;
        ScreenRecordManager.getInstance().onFloatingWindowDestroyed();
        // The window is not shown again; its thread ends, dropping any update still pending.
        handler.getLooper().quitSafely();
    }

    /**
     * 添加浮窗
     */
    private void addWindowView() {
        // Inflating with this view as root puts the layout's views inside this FrameLayout, which
        // is then added as the window.
        if (activity == null || windowAttached) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(DynamicR.getResId("union_floating_screen_record", "layout"), this);

        // windowAttached is set only after addView returns, so a failed add leaves it false.
        windowManager.addView(this, getCommonLayoutParams());
        windowAttached = true;
    }

    /**
     * 窗口参数
     *
     */
    private WindowManager.LayoutParams getCommonLayoutParams() {
        // An application-type window placed through the activity's WindowManager belongs to that
        // activity's window rather than being a system overlay.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity != null) {
                // Copies the activity's cutout mode so the floating window treats the notch area
                // the same way the game screen does.
                layoutParams.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            }
        }
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // No horizontal gravity is set, so the window is centered on both axes and x and y act as
        // offsets from the screen center.
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //获取屏幕尺寸，用于计算初始位置
        defaultDisplay.getRealSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;

        // On a 1080x2400 screen at density 3: x = 540 - 120 = 420 and y = 240 - 1200 = -960, so
        // the button's center sits 120 px from the right edge and 240 px from the top.
        layoutParams.x = width / 2 - dpToPx(40);
        layoutParams.y = dpToPx(80) - height / 2;//录制icon初始位置在屏幕右侧靠上
        return layoutParams;

    }

    /**
     * 绑定浮窗上view
     */
    private void bindViews() {
        // Needs the layout inflated by addWindowView; the touch and click listeners both go on the
        // same container so drags and taps share one touch stream.
        FrameLayout frameLayout = findViewById(DynamicR.getResId("rl_record", "id"));
        frameLayout.setOnTouchListener(dragListener);
        frameLayout.setOnClickListener(clickListener);
        recordIcon = findViewById(DynamicR.getResId("iv_record_icon", "id"));
        timeText = findViewById(DynamicR.getResId("tv_record_time", "id"));
    }

    /**
     * 开始录屏
     */
    private void startRecord() {
        // Returns without any message if the activity is missing, recording is already on, or the
        // manager reports recording unsupported.
        if (activity == null) {
            return;
        }
        if (ScreenRecordManager.getInstance().isRecording()) {
            //已经在录屏中
            return;
        }
        if (!ScreenRecordManager.getInstance().isRecordSupported(activity.getApplication())) {
            return;
        }
        // onPrepareResult fires once preparation finishes; onResult fires later with the finished
        // video after recording stops.
        ScreenRecordManager.getInstance().prepareRecord(activity, new UnionReplayCallback() {
            @Override
            public void onPrepareResult(Boolean prepared, int errorCode) {
                if (prepared) {
                    ScreenRecordManager.getInstance().startRecord();
                    handler.sendEmptyMessage(MSG_START_RECORD_UI);
                    // The duration is reset before the timer starts so the under-1000 ms check in
                    // onResult measures only this session.
                    ScreenRecordManager.getInstance().setRecordDurationValue(0);
                    ScreenRecordManager.getInstance().startDurationTimer();
                    ScreenRecordManager.getInstance().setRecording(true);
                }else{
                    CustomToast.showToast(activity, activity.getString(DynamicR.getResId("union_record_fail_start", "string")));
                    ScreenRecordEventLogger.sendPopballResultLog("fail", ScreenRecordManager.getInstance().getRecordDuration(), "other");
                }
            }

            @Override
            public void onResult(UnionReplayResult unionReplayResult) {
                if (unionReplayResult != null) {
                    String videoPath = unionReplayResult.getVideoPath();
                    int errorCode = unionReplayResult.getError();
                    //7：存储空间不足
                    if (errorCode == UnionReplayCallback.DISK_SPACE_NOT_ENOUGH) {
                        CustomToast.showToast(activity, activity.getString(DynamicR.getResId("union_floating_record_no_space", "string")));
                        ScreenRecordEventLogger.sendPopballResultLog("fail", ScreenRecordManager.getInstance().getRecordDuration(), "memory");
                    }
                    if (!TextUtils.isEmpty(videoPath)) {
                        ALogger.d("ScreenRecorded","ByteREC mAdapter.stopRecord success: " + videoPath);
                        // Recordings under 1000 ms (as the timer last measured them) are deleted instead of
                        // being saved. The toast is shown only while the app is in the foreground.
                        if (ScreenRecordManager.getInstance().getRecordDurationValue() < 1000) {
                            if (!AppLifecycleManager.getInstance().isBackground()) {
                                CustomToast.showToast(activity, activity.getString(DynamicR.getResId("union_record_time_min", "string")));
                            }
                            RecordFileUtils.deleteVideoFile(activity, videoPath);
                        } else {
                            // Reading the video's duration and writing the cache happen on the
                            // disk IO executor, off the callback's thread.
                            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveRecordInfo(videoPath, activity);
                                }
                            });
                            if (!AppLifecycleManager.getInstance().isBackground()) {
                                CustomToast.showToast(activity, activity.getString(DynamicR.getResId("union_floating_record_finish", "string")));
                            }
                        }
                        // The temp path is recorded in both branches, including when the short
                        // video was just deleted.
                        ScreenRecordManager.getInstance().setTempPath(videoPath);
                    } else {
                        ALogger.d("ScreenRecorded","ByteREC mAdapter.stopRecord failed: " + unionReplayResult.toString());
                    }
                }
                // Sent even for a null result, so the icon is restored and the recording flag
                // cleared after every onResult.
                handler.sendEmptyMessage(MSG_STOP_RECORD);
            }
        });
    }

    /**
     * 抬手位置与按下位置是否都在触摸阈值内，即视为点击
     */
    private boolean isTapGesture(MotionEvent event, Point touchDownPoint) {
        // The slop is scaled for the device density and compared strictly: with a slop of 24, a 23
        // px move is a tap and a 24 px move is not.
        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        return Math.abs(event.getRawX() - touchDownPoint.x) < touchSlop && Math.abs(event.getRawY() - touchDownPoint.y) < touchSlop;
    }

    /**
     * 单位转换
     *
     * @param dp dp值
     * @return 对应的像素值
     */
    private int dpToPx(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 40 dp at density 1.33 gives
        // 53.2 + 0.5 = 53.7, so 53.
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Skipped while the app is in the background or past the maximum duration; milliseconds are
     * rounded to the nearest second, so 65499 ms gives 65 s ("01:05") and 65500 ms gives 66 s
     * ("01:06").
     */
    public void updateRecordTime(long duration) {
        if (AppLifecycleManager.getInstance().isBackground()) {
            return;
        }
        if (duration > ScreenRecordManager.getInstance().getMaxRecordDuration()) {
            return;
        }
        Message message = new Message();
        message.what = MSG_UPDATE_TIME;
        message.obj = formatDuration((500 + duration) / 1000);
        handler.sendMessage(message);
    }

    /**
     * Both parts are zero-padded to two digits (125 s gives "02:05"); minutes are not capped, so
     * 6000 s gives "100:00".
     */
    private String formatDuration(long duration) {
        long m = duration / 60;
        long s = duration % 60;
        if (s == 0) {
            s = 0;
        }
        return (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }

    /**
     * Runs on the disk IO thread and does nothing if the file no longer exists.
     */
    private void saveRecordInfo(String path, Context context) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            // Failures while reading the video or writing the cache are only printed, and
            // saveRecord below still runs.
            CachedDataUtils.putString(file.getName() + KEY_RECORD_DURATION, RecordFileUtils.getVideoDuration(file, context));
            CachedDataUtils.putString(file.getName() + KEY_RECORD_TIME, RecordFileUtils.getRecordTime(file, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The save result is only logged; no toast or UI change follows.
        ScreenRecordManager.getInstance().saveRecord(activity, new UnionSaveCallback() {
            @Override
            public void saveResult(int errorCode, String path) {
                Log.i(TAG, "save errorCode:" + errorCode + " path:" + path);
            }
        });
    }

    /**
     * Every view change runs here on the HandlerThread, in posting order, so show, hide and time
     * updates never interleave.
     */
    private class RecordHandler extends Handler {

        public RecordHandler(Looper looper) {
            super(looper);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            // The recording cases use recordIcon and timeText, so they rely on MSG_SHOW having
            // bound the views first.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW://添加浮窗
                    addWindowView();
                    bindViews();
                    break;
                case MSG_HIDE://destroy
                    destroy();
                    break;
                case MSG_STOP_RECORD:
                    //resetRecordStatus
                    ScreenRecordManager.getInstance().setRecording(false);
                    recordIcon.setBackground(activity.getDrawable(DynamicR.getResId("union_floating_record_icon", "drawable")));
                    timeText.setVisibility(View.GONE);
                    break;
                case MSG_START_RECORD_UI:
                    recordIcon.setBackground(activity.getDrawable(DynamicR.getResId("union_floating_recording_icon", "drawable")));
                    // The time text is reset to "00:00" so the previous session's time is not
                    // shown before the first update arrives.
                    timeText.setText(DEFAULT_TIME_TEXT);
                    timeText.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_TIME:
                    if (msg.obj != null) {
                        timeText.setText((String) msg.obj);
                    }
                    break;
            }
        }
    }
}
