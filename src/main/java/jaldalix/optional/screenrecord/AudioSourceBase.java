/*
 * Base for audio sources. It keeps the type label given to the constructor and the last track id,
 * and gives subclasses two helpers that send start and stop events to MonitorLog. Each helper
 * builds a params object holding track_id and an optional message, and a category object holding
 * type and status. It then reports them under EVENT_AUDIO_START or EVENT_AUDIO_STOP. start, stop
 * and setEncoder are left to subclasses.
 */
package jaldalix.optional.screenrecord;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONObject;

public abstract class AudioSourceBase implements AudioSource {
    public static ChangeQuickRedirect changeQuickRedirect;
    protected String type;
    protected String trackId;

    public AudioSourceBase(String type) {
        this.type = type;
    }

    @Override
    public void setTrackId(String trackId) {
        // A non-null PatchProxy result means a Robust patch handled the call, so the body is
        // skipped; every guarded method here follows the same pattern.
        if (PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "807936db3ebec6fcc9a1948610528b8a") != null) {
            return;
        }
        // Reports read trackId at the moment they are sent, so setTrackId must run before
        // reportStart for the id to appear in it.
        this.trackId = trackId;
        ByteRecLogger.infoTag("AudioSource update TrackId:" + this.trackId);
    }

    protected void reportStart(int status, String msg) {
        if (PatchProxy.proxy(new Object[]{status, msg}, this, changeQuickRedirect, false, "ab3ae72455a86917080bf04393a0cdb6") != null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null trackId leaves track_id
            // out of the report.
            params.put("track_id", trackId);
            // A null or empty msg adds no message key at all.
            if (!TextUtils.isEmpty(msg)) {
                params.put("message", msg);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);

            MonitorLog.monitorEvent(MonitorEvents.EVENT_AUDIO_START, category, null, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same objects as reportStart and differs only in the event name.
     */
    protected void reportStop(int status, String msg) {
        if (PatchProxy.proxy(new Object[]{status, msg}, this, changeQuickRedirect, false, "072f21f8e24883dd9fc1dac80037d032") != null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("track_id", trackId);
            if (!TextUtils.isEmpty(msg)) {
                params.put("message", msg);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);
            MonitorLog.monitorEvent(MonitorEvents.EVENT_AUDIO_STOP, category, null, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
