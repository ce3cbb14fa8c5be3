/*
 * Resolves the distribution channel and extra JSON stored in the installed APK, caches them, and
 * reports how parsing went. getChannel and getExtra both go through parseChannelFromApk, which
 * parses under the class lock, stores channel, extra and ticket in static fields, and posts
 * parseAndReport to the disk executor. When nothing was found, that report uses verifyApk to
 * classify the failure. getApkPath supplies the APK path, trying the provider, then the bound
 * ApkChannelService, then ApplicationInfo. A non-empty path arriving later from the service clears
 * channelParsed, so the next call parses again.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.reader_apk.ApkPathFetcher;
import com.bytedance.reader_apk.ApkSigningBlockException;
import com.bytedance.reader_apk.ApkSigningBlockReader;
import com.bytedance.reader_apk.PangolinSDK;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.base.impl.settings.MonitorSettings;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.bytedance.ttgame.tob.common.host.framework.util.ProcessUtils;
import com.bytedance.ttgame.tob.common.host.framework.util.StringUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkChannelUtils {
    private static final String TAG = "ApkChannelUtils";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Channel from the last parse: "" when neither the APK nor the extra's meta_channel gave one,
     * and null before any parse has finished.
     */
    private static String channel;
    /**
     * Trimmed extra JSON from the APK, or the cached copy restored by getExtra; a parse that finds
     * no extra leaves it unchanged.
     */
    private static String extra;
    /**
     * Value of the extra's "ticket" key; it is set only by parseTicket, where optString gives ""
     * if the key is absent.
     */
    private static String ticket;
    /**
     * Set when a parse finishes and cleared by the service callback to force a fresh parse; it is
     * checked outside the lock and checked again inside it.
     */
    private static boolean channelParsed;
    /**
     * Fetch level loaded from MonitorSettings by the first getApkPath call that needs it, then
     * reused; a value of 1 or more enables the service lookup.
     */
    private static Integer singleProcessMode;
    /**
     * Created by the first main-process service lookup and never replaced, so a non-null value
     * means a bind has already been started.
     */
    private static SingleProcessController singleProcessController;

    /**
     * Returns the APK's extra JSON and saves any non-empty value to ApkChannelCache; when the APK
     * has none, it falls back to the cached copy and derives ticket from that copy as well.
     */
    public static String getExtra() {
        // If the proxy hands back a result, that value is returned and the body below is skipped;
        // many methods in these files open with the same check.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "9b351a51f21cc1066b984134739cfc5a");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        parseChannelFromApk();
        String value = extra;
        if (!StringUtil.isNullOrEmpty(value)) {
            ApkChannelCache.saveExtra(value);
        } else {
            // The APK gave no extra, so extra is restored from the cache; parseTicket ignores an
            // empty string, so ticket keeps its old value if the cache is empty too.
            value = ApkChannelCache.getExtra();
            extra = value;
            parseTicket(extra);
        }
        return value;
    }

    /**
     * Values reported as fail_status, with 0 meaning success; verifyApkSigningBlock raises 3 to 6,
     * and parseAndReport assigns 1, 2 and 6 itself.
     */
    public static final int ERROR_INVALID_FORMAT = 1;
    public static final int ERROR_NOT_FOUND = 2;
    public static final int ERROR_APK_FORMAT = 3;
    public static final int ERROR_IO = 4;
    public static final int ERROR_BLOCK_MISMATCH = 5;
    public static final int ERROR_UNKNOWN = 6;

    /**
     * Never returns null: it gives "" until parseTicket has read a non-empty, parseable extra.
     */
    public static String getTicketId() {
        return ticket == null ? "" : ticket;
    }

    /**
     * Substitutes "osdk" for an empty channel, prefers a non-empty cached channel whenever the
     * result is "osdk", and always saves the outcome. Example: the APK gives "", which becomes
     * "osdk"; the cache holds "abc", so "abc" is returned and saved again. If the APK gives "xyz",
     * it is returned and saved without the cache being read.
     */
    public static String getChannel() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "79fa55608c89f97ed52174923c28a64c");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        String channelFromApk = parseChannelFromApk();
        if (TextUtils.isEmpty(channelFromApk)) {
            channelFromApk = "osdk";
        }
        if (TextUtils.equals(channelFromApk, "osdk")) {
            String cachedChannel = ApkChannelCache.getChannel();
            if (!TextUtils.isEmpty(cachedChannel)) {
                channelFromApk = cachedChannel;
            }
        }
        ApkChannelCache.saveChannel(channelFromApk);
        return channelFromApk;
    }

    /**
     * Double-checked locking ensures that concurrent first callers trigger only one parse; later
     * calls return the stored channel until channelParsed is cleared.
     */
    private static String parseChannelFromApk() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "462e03e3ae54e1046f09af0177bd54ed");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        if (!channelParsed) {
            synchronized (ApkChannelUtils.class) {
                if (!channelParsed) {
                    ALogger.i(TAG, "parseChannelFromApk");
                    // PangolinSDK locates the APK through this fetcher, so it reads whatever path
                    // getApkPath chooses, including a path the service delivers later.
                    PangolinSDK.setApkPathFetcher(new ApkPathFetcher() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public String fetchApkPath(Context context) {
                            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "0ae41a6b90c844c51908f0349216e011");
                            if (patchProxyResult != null) {
                                return (String) patchProxyResult.result;
                            }
                            return getApkPath(context);
                        }
                    });
                    // Taken before parsing, so the reported duration includes both the parse
                    // itself and the wait in the disk executor queue.
                    final long startTime = System.currentTimeMillis();
                    final Context appContext = CommonCoreData.getInstance().getAppContext();
                    String parsedChannel = PangolinSDK.getChannel(appContext);
                    final String parsedExtra = PangolinSDK.getExtra(appContext);
                    // Fall back to the channel carried inside the extra JSON
                    if (TextUtils.isEmpty(parsedChannel) && !TextUtils.isEmpty(parsedExtra)) {
                        try {
                            // optString returns "" when meta_channel is missing, so a JSON extra
                            // without that key still leaves the channel empty; a parse error
                            // leaves the value unchanged.
                            parsedChannel = new JSONObject(parsedExtra.trim()).optString("meta_channel");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // After a completed parse, channel is never null.
                    if (parsedChannel == null) {
                        parsedChannel = "";
                    }
                    channel = parsedChannel;
                    // The anonymous Runnable needs an effectively final copy, because
                    // parsedChannel is reassigned above.
                    final String finalChannel = parsedChannel;
                    // A missing or empty extra leaves the previous extra and ticket in place;
                    // getExtra then fills them from the cache.
                    if (!StringUtil.isNullOrEmpty(parsedExtra)) {
                        extra = parsedExtra.trim();
                        parseTicket(extra);
                    }
                    // Reporting is posted to the disk executor so neither the caller nor the UI
                    // thread is blocked by verifying the signing block.
                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8f8c98cb18e4f3c4d34c3c456f7525d1") != null) {
                                return;
                            }
                            ApkChannelUtils.parseAndReport(startTime, appContext, finalChannel, parsedExtra);
                        }
                    });
                    // Set last, so an exception in any earlier step leaves it false and the next
                    // call retries the whole parse.
                    channelParsed = true;
                }
            }
        }
        return channel;
    }

    /**
     * Reads the "ticket" key of a JSON object string; empty input is skipped, and invalid JSON
     * only prints the stack trace, leaving ticket unchanged.
     */
    private static void parseTicket(String extraJson) {
        if (PatchProxy.proxy(new Object[]{extraJson}, null, changeQuickRedirect, true, "4ee8fd71c2326bc2b5e5cd907f6d2e9b") != null) {
            return;
        }
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                ticket = new JSONObject(extraJson).optString("ticket");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Classifies the parse and logs the result. A non-empty channel gives 0. With an empty
     * channel: an extra that is not a JSON object (e.g. "abc") gives 1, with the extra as the
     * message; an extra that parses as an object but yielded no channel gives 6; no extra at all
     * defers to the signing-block check.
     */
    private static void parseAndReport(long startTime, Context context, String parsedChannel, String parsedExtra) {
        int failStatus = 0;
        if (PatchProxy.proxy(new Object[]{new Long(startTime), context, parsedChannel, parsedExtra}, null, changeQuickRedirect, true, "9af483739221168949df80764a723e88") != null) {
            return;
        }
        String failMsg = "";
        if (StringUtil.isNullOrEmpty(parsedChannel)) {
            if (!StringUtil.isNullOrEmpty(parsedExtra)) {
                if (!isJsonString(parsedExtra.trim())) {
                    failStatus = ERROR_INVALID_FORMAT;
                } else {
                    failStatus = ERROR_UNKNOWN;
                }
                failMsg = parsedExtra.trim();
            } else {
                Pair<Integer, String> result = verifyApk(context);
                failStatus = result.first;
                String message = result.second;
                // The signing block is fine, yet no channel was found
                if (failStatus == 0) {
                    failStatus = ERROR_NOT_FOUND;
                }
                failMsg = message;
            }
        }
        sendParseResult(failStatus, failMsg, System.currentTimeMillis() - startTime);
    }

    /**
     * Builds the parse_channel_result event: result is "success" only for status 0, and the
     * status, message and elapsed milliseconds are attached. A failing put skips the fields after
     * it.
     */
    private static void sendParseResult(int failStatus, String failMsg, long duration) {
        if (PatchProxy.proxy(new Object[]{new Integer(failStatus), failMsg, new Long(duration)}, null, changeQuickRedirect, true, "a7c3ec4d6cc48332d294b93672fe9c40") != null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", failStatus == 0 ? "success" : "fail");
            json.put("fail_status", failStatus);
            json.put("fail_msg", failMsg);
            json.put("duration", duration);
        } catch (JSONException ignored) {
        }
        CommonCoreData.getInstance().sendLog("parse_channel_result", json);
    }

    /**
     * True only for text that parses as a JSON object; an array such as "[1]", a bare word or any
     * parse error gives false.
     */
    private static boolean isJsonString(String text) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{text}, null, changeQuickRedirect, true, "1b8dc0f9f16f2d7be0d221ca68b6b696");
        if (patchProxyResult != null) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        try {
            new JSONObject(text);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Converts the signing-block check into a (status, message) pair: (0, "") if it passes,
     * otherwise the exception's code and message.
     */
    private static Pair<Integer, String> verifyApk(Context context) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "265344868d98456fc8e47c9b5c8fade9");
        if (patchProxyResult != null) {
            return (Pair) patchProxyResult.result;
        }
        try {
            verifyApkSigningBlock(context);
            return new Pair<>(0, "");
        } catch (ApkChannelException e) {
            e.printStackTrace();
            return new Pair<>(Integer.valueOf(e.getErrorCode()), e.getMessage());
        }
    }

    /**
     * Opens the APK read-only, locates the signing block, parses its id-value pairs, and requires
     * at least one of the first two entries of blockIds.
     */
    private static void verifyApkSigningBlock(Context context) throws ApkChannelException {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "b13a4a2058948639a027d066ced0383b") != null) {
            return;
        }
        int[] blockIds = {-1721342362, 1903654775, 1903654776};
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            randomAccessFile = new RandomAccessFile(getApkPath(context), "r");
            fileChannel = randomAccessFile.getChannel();
            Map idValues = ApkSigningBlockReader.parseIdValues(ApkSigningBlockReader.findSigningBlock(fileChannel).getFirst());
            // The signing block must hold one of the first two expected ids
            if (!idValues.containsKey(Integer.valueOf(blockIds[0])) && !idValues.containsKey(Integer.valueOf(blockIds[1]))) {
                // The message appends the key set that was found, so the report shows which ids
                // the block actually held.
                throw new ApkChannelException(ERROR_BLOCK_MISMATCH, "existing block id" + idValues.keySet());
            }
        } catch (IOException e) {
            // I/O failures map to 4 and a malformed signing block maps to 3.
            throw new ApkChannelException(ERROR_IO, e.getMessage());
        } catch (ApkSigningBlockException e) {
            throw new ApkChannelException(ERROR_APK_FORMAT, e.getMessage());
        } catch (ApkChannelException e) {
            // Rethrown unchanged; without this clause, the Throwable catch below would rewrap the
            // mismatch and turn code 5 into 6.
            throw e;
        } catch (Throwable th) {
            // Anything else becomes 6, including the NullPointerException that RandomAccessFile
            // throws for a null APK path.
            throw new ApkChannelException(ERROR_UNKNOWN, th.getMessage());
        } finally {
            // Closes the channel and then the file, swallowing close errors so they cannot replace
            // the exception already being thrown.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Tries sources in order: ApkChannelFileProvider, then the main-process service when the fetch
     * level is at least 1, then ApplicationInfo.sourceDir. Each later source is used only if the
     * earlier ones gave an empty path, and null is returned when ApplicationInfo is missing.
     */
    private static String getApkPath(Context context) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "af2586296a6993582b0db534dc0b11e1");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        String apkPath = ApkChannelFileProvider.getApkPath();
        ALogger.i(TAG, "apk path from provider " + apkPath);
        if (TextUtils.isEmpty(apkPath)) {
            if (singleProcessMode == null) {
                // Loaded once and kept in the static field, so later changes to the setting have
                // no effect in this process.
                singleProcessMode = MonitorSettings.load().apkChannelSettings.apkPatchFetchLevel;
            }
            if (singleProcessMode.intValue() >= 1) {
                // The first call always gets null here because binding is asynchronous, so that
                // call falls through to ApplicationInfo.
                apkPath = fetchApkPathFromService(context);
                ALogger.i(TAG, "apk path from single process " + apkPath);
            }
            if (TextUtils.isEmpty(apkPath)) {
                try {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    if (applicationInfo == null) {
                        return null;
                    }
                    apkPath = applicationInfo.sourceDir;
                } catch (Throwable ignored) {
                }
                // An exception above leaves apkPath empty or null; the log line still runs.
                ALogger.i(TAG, "apk path from application info " + apkPath);
            }
        }
        return apkPath;
    }

    /**
     * Works only in the main process. The first call starts the bind and returns null, calls made
     * while the reply is pending also return null, and once a non-empty source dir has arrived it
     * is returned directly.
     */
    private static String fetchApkPathFromService(Context context) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "31c43e44b71540662aa2b58a9180b6a5");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        if (!ProcessUtils.isInMainProcess(context)) {
            return null;
        }
        if (singleProcessController != null && !TextUtils.isEmpty(singleProcessController.getSourceDir())) {
            return singleProcessController.getSourceDir();
        }
        // A bind is already pending
        if (singleProcessController != null) {
            return null;
        }
        singleProcessController = new SingleProcessController();
        // The callback only clears channelParsed and does not parse itself, so the new path is
        // picked up by the next getChannel or getExtra call.
        singleProcessController.bindService(context, new SourceDirCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSourceDirReceived(String sourceDir) {
                if (PatchProxy.proxy(new Object[]{sourceDir}, this, changeQuickRedirect, false, "27c1e340825358be6831facda812aba3") != null) {
                    return;
                }
                // Parse the channel again once the real source dir is known
                if (!TextUtils.isEmpty(sourceDir)) {
                    ApkChannelUtils.channelParsed = false;
                }
            }
        });
        return null;
    }

    /**
     * Receives the value read from the service, which may be null or empty.
     */
    private interface SourceDirCallback {
        void onSourceDirReceived(String sourceDir);
    }

    /**
     * Manages one bind to ApkChannelService: bindService starts it, and the connection reads the
     * source dir once over Binder, stores it, notifies the callback and then unbinds.
     */
    private static class SingleProcessController {
        public static ChangeQuickRedirect changeQuickRedirect;
        private SourceDirCallback callback;
        /**
         * Held weakly so that a pending bind does not keep the context alive; if the context has
         * been collected, unbinding is skipped.
         */
        private WeakReference<Context> mContextRef;
        private String sourceDir;
        private ApkSourceDirFetcher sourceDirFetcher;
        private ServiceConnection serviceConnection = new ServiceConnection() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onServiceDisconnected(ComponentName componentName) {
            }

            // Wraps the binder, which is either the local stub or a proxy, and makes one
            // synchronous getSourceDir call; on RemoteException, sourceDir stays null and the
            // callback is not invoked.
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                if (PatchProxy.proxy(new Object[]{componentName, iBinder}, this, changeQuickRedirect, false, "f036cb7077c141ff155b8011dd9a816f") != null) {
                    return;
                }
                SingleProcessController.this.sourceDirFetcher = ApkSourceDirFetcher.ApkSourceDirFetcherStub.asInterface(iBinder);
                try {
                    SingleProcessController.this.sourceDir = SingleProcessController.this.sourceDirFetcher.getSourceDir();
                    if (SingleProcessController.this.callback != null) {
                        SingleProcessController.this.callback.onSourceDirReceived(SingleProcessController.this.sourceDir);
                    }
                    ALogger.i(ApkChannelUtils.TAG, "SingleProcessController return " + SingleProcessController.this.sourceDir);
                    // Passing this same connection object, which was handed to bindService, lets
                    // the framework match the unbind to that bind.
                    SingleProcessController.this.unbindService(this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        public String getSourceDir() {
            return this.sourceDir;
        }

        /**
         * Requests an explicit bind to ApkChannelService and records the context and callback that
         * the connection later uses to notify and unbind.
         */
        private void bindService(Context context, SourceDirCallback sourceDirCallback) {
            if (PatchProxy.proxy(new Object[]{context, sourceDirCallback}, this, changeQuickRedirect, false, "2ab342ddff1c1f7cd7afd2091b69ed1c") != null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, ApkChannelService.class);
            // BIND_AUTO_CREATE starts the service if it is not running.
            context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.mContextRef = new WeakReference<>(context);
            this.callback = sourceDirCallback;
        }

        /**
         * Unbinds through the remembered context; does nothing if the argument is null or the
         * context has been collected.
         */
        private void unbindService(ServiceConnection serviceConnection) {
            if (PatchProxy.proxy(new Object[]{serviceConnection}, this, changeQuickRedirect, false, "2f70a4c8b231890661484336e170cc24") != null) {
                return;
            }
            Context context = this.mContextRef.get();
            if (serviceConnection != null && context != null) {
                ALogger.i(ApkChannelUtils.TAG, "unbindService");
                context.unbindService(serviceConnection);
            }
        }
    }
}
