/*
 * Forwards application and activity lifecycle calls into GBCommonSDK and, once SDK init reports
 * success, starts its screen-recording service for Unity video and audio engines. onActivityCreate
 * stores the activity in a static field, and the two page-opening methods post their work to that
 * activity's UI thread, so onActivityCreate must run before either of them.
 */
package com.lanriren.byterechelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType;
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType;

public class ByteRecHelper {
    /**
     * Set only by onActivityCreate and null until then; also used as the Toast context on init
     * failure.
     */
    static Activity mActivity = null;

    public static void attachBaseContext(Context base) {
        GBCommonSDK.attachBaseContext(base);
    }

    public static void onApplicationCreate(Application application) {
        GBCommonSDK.onCreate(application);
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        CommonCoreData.getInstance().setGameActivity(activity);
        // The init result arrives through InitCallback, and screen recording is set up only on the
        // success path.
        GBCommonSDK.init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                // 初始化成功后，初始化录屏服务，传入对应引擎类型
                Log.i("LanriRen", "BYTE_REC:初始化成功");
                GBCommonSDK.getService(IScreenRecordService.class).initScreenRecord(UnionVideoEngineType.UNITY, UnionAudioEngineType.UNITY);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A Toast appears only when the failure message is non-null; a null message is
                // only logged with its code.
                if (msg != null) {
                    Toast.makeText(mActivity, "初始化失败: " + code + ", " + msg, Toast.LENGTH_SHORT).show();
                    Log.i("LanriRen", "BYTE_REC:初始化失败-Code:" + code + "msg:" + msg);
                } else {
                    Log.i("LanriRen", "BYTE_REC:初始化失败-Code:" + code);
                }
            }
        });
    }

    public static void OpenSRSettingPage() {
        // Requires onActivityCreate to have run, since mActivity is dereferenced here on the
        // calling thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("LanriRen", "OpenSRSettingPage");
                GBCommonSDK.getService(IScreenRecordService.class).openSRSettingPage(mActivity);
            }
        });
    }

    public static void OpenVideosPage() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("LanriRen", "OpenVideosPage");
                GBCommonSDK.getService(IScreenRecordService.class).openVideosPage(mActivity);
            }
        });
    }
}
