/*
 * Gives the app one shared entry point that forwards screen-recording calls to a
 * ScreenRecordController chosen by initRecorder from the config. setSavePath, setLogger and
 * setEventListener only call static ReplayConfig setters and need no controller. Apart from
 * initRecorder itself, every other instance method calls through recorder and throws
 * NullPointerException until initRecorder has set it. Each method first offers its arguments to
 * PatchProxy.proxy and skips its own body when the result is non-null.
 */
package jaldalix.optional.screenrecord;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ttgame.replay.DefaultRecordController;
import com.bytedance.ttgame.replay.ReplayConfig;
import com.bytedance.ttgame.replay.ScreenRecordController;
import com.bytedance.ttgame.replay.ScreenRecordManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ScreenRecordFacade {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Volatile, so a thread that sees a non-null value in getInstance's unlocked check also sees
     * the fully constructed object.
     */
    public static volatile ScreenRecordFacade instance;
    /**
     * Null until initRecorder runs; each later initRecorder call with DEFAULT or UNITY replaces it
     * with a new controller.
     */
    public ScreenRecordController recorder;

    public static ScreenRecordFacade getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "626b6b285081dddd50212a6a02b6e5e0");
        if (proxy != null) {
            return (ScreenRecordFacade) proxy.result;
        }
        // The unlocked check keeps the common path free of locking, and the second check under the
        // class lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ScreenRecordFacade.class) {
                if (instance == null) {
                    instance = new ScreenRecordFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the string to ReplayConfig.setLogTag; nothing is stored on this instance and no
     * recorder is needed.
     */
    public void setSavePath(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, "cea31209738112e9065d407646fe5933") != null) {
            return;
        }
        ReplayConfig.setLogTag(str);
    }

    public void stopRecord(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, "78f95724a72176017fcffb3381f9b6f1") != null) {
            return;
        }
        this.recorder.stopRecord(activity);
    }

    public void prepare(Activity activity, RecordPrepareListener recordCallback) {
        if (PatchProxy.proxy(new Object[]{activity, recordCallback}, this, changeQuickRedirect, false, "11962b89bf051ada04a72812e6bd40bc") != null) {
            return;
        }
        // Passes the listener straight to the controller, which decides when it is called.
        this.recorder.prepare(activity, recordCallback);
    }

    public void setLogger(RecordLogger recordLogger) {
        if (PatchProxy.proxy(new Object[]{recordLogger}, this, changeQuickRedirect, false, "f3fdb4db927a1815c4a20532a0cd27a2") != null) {
            return;
        }
        ReplayConfig.setLogger(recordLogger);
    }

    public void setEventListener(EventListener eventListener) {
        if (PatchProxy.proxy(new Object[]{eventListener}, this, changeQuickRedirect, false, "c652d842a71e85357f3ecc87e1c5a741") != null) {
            return;
        }
        ReplayConfig.setLogSink(eventListener);
    }

    public void initRecorder(RecordConfig recordOptions) {
        if (PatchProxy.proxy(new Object[]{recordOptions}, this, changeQuickRedirect, false, "f73e605bd3e4b437ec72074091b620ee") != null) {
            return;
        }
        // Only DEFAULT and UNITY pick a controller; with any other mode recorder keeps its old
        // value, so setConfig below configures the previous controller, or throws
        // NullPointerException if none exists. A null recordOptions throws before any choice is
        // made.
        if (recordOptions.getVideoEngineType() == RecordMode.DEFAULT) {
            this.recorder = new DefaultRecordController();
        } else if (recordOptions.getVideoEngineType() == RecordMode.UNITY) {
            this.recorder = new ScreenRecordManager();
        }
        this.recorder.setConfig(recordOptions);
    }

    public boolean isSupported(Application application) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{application}, this, changeQuickRedirect, false, "1ec4199a98d2bdec58cd6aed05c004b0");
        return proxy != null ? ((Boolean) proxy.result).booleanValue() : this.recorder.isSupported(application);
    }

    public long getRecordDuration() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ba11c5909f7e7a0ea4d4e7afddf366de");
        return proxy != null ? ((Long) proxy.result).longValue() : this.recorder.getDuration();
    }

    public String getOutputPath() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "831f30068428b53510f362c9617ed3fb");
        return proxy != null ? (String) proxy.result : this.recorder.getOutputPath();
    }

    public VideoInfo getVideoInfo() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1baf4238ffd6c897a61afd398f939cbc");
        return proxy != null ? (VideoInfo) proxy.result : this.recorder.getVideoInfo();
    }

    public void setDebug(boolean debug) {
        // The flag is boxed as a Byte holding 1 or 0 for the proxy's arguments.
        if (PatchProxy.proxy(new Object[]{new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "9109a7812bf7e52e4cf5b1b00175eb6d") != null) {
            return;
        }
        this.recorder.setDebug(debug);
    }

    public void startRecord() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f438d815ff348130ef601840d7cfb394") != null) {
            return;
        }
        this.recorder.startRecord();
    }
}
