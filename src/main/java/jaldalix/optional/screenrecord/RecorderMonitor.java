/*
 * Builds recorder events as JSON and hands them to MonitorLog.monitorEvent, either as
 * "grecorder_frame_info" carrying the id from setTrackId or as "grecorder_other_info" without it.
 * A single lastFrameReportTimes map, keyed by status only, decides whether the once and throttled
 * variants send anything. setTrackId empties that map together with both track maps, so each new
 * track starts with no suppressed statuses. The track maps are separate concurrent lookups by id,
 * filled and emptied only through the create, remove and clear calls.
 */
package jaldalix.optional.screenrecord;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Process-wide reporter of recorder events through MonitorLog. Frame reports carry the current
 * track id; other reports do not. Per-status report times drive reportFrameInfoOnce and
 * reportFrameInfoThrottled.
 */
public class RecorderMonitor {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully built instance
     * to threads that skip the lock.
     */
    private static volatile RecorderMonitor instance;

    public static RecorderMonitor getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "051d332a0310a357835f5e78d292b8ff");
        if (result != null) {
            return (RecorderMonitor) result.result;
        }
        if (instance == null) {
            synchronized (RecorderMonitor.class) {
                if (instance == null) {
                    instance = new RecorderMonitor();
                }
            }
        }
        return instance;
    }

    public static final long ONE_SECOND_MILLIS = 1000;

    /**
     * Read only by reportFrameInfo; it stays null until setTrackId is called.
     */
    private String trackId;
    private Map<String, TrackInfo> frameTracks = new ConcurrentHashMap<>();
    private Map<String, TrackInfo> otherTracks = new ConcurrentHashMap<>();
    /**
     * Holds the last send time for each status and is shared by reportFrameInfoOnce and
     * reportFrameInfoThrottled. Type plays no part, so one status under different types shares one
     * entry.
     */
    private Map<Integer, Long> lastFrameReportTimes = new ConcurrentHashMap<>();

    public void setTrackId(String trackId) {
        if (PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "1914477e25e309b41959cc21f521b7c9") != null) {
            return;
        }
        // Clearing before the assignment means reports under the new id are not suppressed by
        // times recorded under the previous one.
        clear();
        this.trackId = trackId;
    }

    /**
     * 相同 status 仅上报一次
     */
    public void reportFrameInfoOnce(long timestamp, int type, int status,
                                    String errorMsg) {
        if (PatchProxy.proxy(new Object[]{new Long(timestamp), new Integer(type), new Integer(status), errorMsg}, this, changeQuickRedirect, false, "c7d9f6b18ec2d4cd39739919680899dc") != null) {
            return;
        } else if (!(lastFrameReportTimes.containsKey(status))) {
            lastFrameReportTimes.put(status, System.currentTimeMillis());
            reportFrameInfo(timestamp, type, status, errorMsg);
        }
    }

    /**
     * 相同 status 一秒只上报一次
     */
    public void reportFrameInfoThrottled(long timestamp, int type, int status, String errorMsg) {
        if (PatchProxy.proxy(new Object[]{new Long(timestamp), new Integer(type), new Integer(status), errorMsg}, this, changeQuickRedirect, false, "b6e1d5b398c79e9076dbada1786bc299") != null) {
            return;
        }
        Long lastReportTime = null;
        if (lastFrameReportTimes.containsKey(status)) {
            lastReportTime = lastFrameReportTimes.get(status);
        }
        // A missing entry becomes 0, so the gap to the current time exceeds the window and the
        // first report for a status always goes out.
        if (lastReportTime == null) {
            lastReportTime = 0l;
        }
        // If a report was sent at t=5000, a call at t=5600 gives 600 < 1000 and returns without
        // updating the stored time, while a call at t=6000 gives 1000, is sent and stores 6000.
        // The window therefore runs from the last report sent, not from the last call.
        if (System.currentTimeMillis() - lastReportTime < ONE_SECOND_MILLIS) {
            return;
        } else {
            lastFrameReportTimes.put(status, System.currentTimeMillis());
            reportFrameInfo(timestamp, type, status, errorMsg);
        }
    }

    /**
     * Sends a "grecorder_frame_info" event with the current track id.
     */
    public void reportFrameInfo(long timestamp, int type, int status, String errorMsg) {
        if (PatchProxy.proxy(new Object[]{new Long(timestamp), new Integer(type), new Integer(status), errorMsg}, this, changeQuickRedirect, false, "cefabee00d66b0e437380de8ad660e3f") != null) {
            return;
        }
        // JSON errors and anything thrown by MonitorLog are caught and printed, so a failed report
        // is dropped and never reaches the caller.
        try {
            JSONObject scene = new JSONObject();
            scene.put("track_id", trackId);
            // Null and empty messages both leave error_msg out of the scene.
            if (!TextUtils.isEmpty(errorMsg)) {
                scene.put("error_msg", errorMsg);
            }

            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("status", status);
            data.put("timestamp", timestamp);
            MonitorLog.monitorEvent("grecorder_frame_info", data, null, scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends type and status with no timestamp or track id. There is no throttling, so each call
     * that reaches the body attempts an event.
     */
    public void reportOtherInfo(int type, int status, String errorMsg) {

        if (PatchProxy.proxy(new Object[]{new Integer(type), new Integer(status), errorMsg}, this, changeQuickRedirect, false, "1c6840d2f6f1cae64a5f20c87a530586") != null) {
            return;
        }
        try {
            JSONObject scene = new JSONObject();
            if (!TextUtils.isEmpty(errorMsg)) {
                scene.put("error_msg", errorMsg);
            }
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("status", status);
            MonitorLog.monitorEvent("grecorder_other_info", data, null, scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put replaces any entry already stored under the same id, dropping the older TrackInfo. A
     * null id throws NullPointerException, as ConcurrentHashMap rejects null keys.
     */
    public TrackInfo createFrameTrack(String trackId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "8f8d6e24a3b0b80e24f68f7c51d81b33");
        if (result != null) {
            return (TrackInfo) result.result;
        }
        TrackInfo track = new TrackInfo();
        frameTracks.put(trackId, track);
        return track;
    }

    /**
     * Returns null when no track was created under this id, or when it has been removed or
     * cleared.
     */
    public TrackInfo getFrameTrack(String trackId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "ea05aa88ac526b92d946ab543f00d001");
        if (result != null) {
            return (TrackInfo) result.result;
        }
        return frameTracks.get(trackId);
    }

    public TrackInfo removeFrameTrack(String trackId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "0aa103abbbd545aea70ea615a49b92ce");
        if (result != null) {
            return (TrackInfo) result.result;
        }
        return frameTracks.remove(trackId);
    }

    /**
     * Follows the same rules as createFrameTrack but uses a separate map, so one id can hold both
     * a frame track and an other track.
     */
    public TrackInfo createOtherTrack(String trackId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "7e5263089063d1e269832f0c0ce8a07d");
        if (result != null) {
            return (TrackInfo) result.result;
        }
        TrackInfo track = new TrackInfo();
        otherTracks.put(trackId, track);
        return track;
    }

    public TrackInfo getOtherTrack(String trackId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "19e774c9b48579ef0758d9f43cb35b0f");
        if (result != null) {
            return (TrackInfo) result.result;
        }
        return otherTracks.get(trackId);
    }

    public TrackInfo removeOtherTrack(String trackId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "c4873537e0af6544633691d92dd428a8");
        if (result != null) {
            return (TrackInfo) result.result;
        }
        return otherTracks.remove(trackId);
    }

    /**
     * Drops both track maps and all report times, after which reportFrameInfoOnce can send each
     * status again.
     */
    public void clear() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "da550f0d9bc4f140f71b4502d4dae43d") != null) {
            return;
        }
        frameTracks.clear();
        otherTracks.clear();
        lastFrameReportTimes.clear();
    }

    /**
     * Video encode errors go out like the audio ones: at most once a second per status.
     */
    public void reportEncodeError(long timestamp, int type, int status, String errorMsg) {
        reportFrameInfoThrottled(timestamp, type, status, errorMsg);
    }

    /**
     * Shares the status-keyed times with encode errors, so an encode error and a stream error with
     * the same status throttle each other.
     */
    public void reportStreamError(long timestamp, int type, int status, String errorMsg) {
        reportFrameInfoThrottled(timestamp, type, status, errorMsg);
    }

    /**
     * Per-track bookkeeping entry kept by the create/get/remove track calls.
     */
    public static class TrackInfo {
    }
}
