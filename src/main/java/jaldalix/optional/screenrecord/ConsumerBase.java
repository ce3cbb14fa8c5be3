/*
 * Shared base for consumers. It stores the type given at construction, which getType returns, and
 * a track id that setTrackId replaces and logs. Its start and onFormatChanged bodies only report
 * an UnsupportedOperationException through ByteRecLogger rather than throwing it, so a consumer
 * that does not override them keeps running. The frame, end, reset, active-state and listener
 * methods are left to subclasses.
 */
package jaldalix.optional.screenrecord;

import android.media.MediaFormat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public abstract class ConsumerBase implements Consumer {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final String TAG = "ConsumerBase";
    protected String type;
    protected String trackId;

    public ConsumerBase(String type) {
        this.type = type;
    }

    @Override
    public void setTrackId(String trackId) {
        if (PatchProxy.proxy(new Object[]{trackId}, this, changeQuickRedirect, false, "9473c94d458579652075cef340d1c7a9") != null) {
            return;
        }
        // Overwrites any earlier id; a null id is stored as given and shows as the text null in
        // the log line.
        this.trackId = trackId;
        ByteRecLogger.infoTag("Consumer update TrackId:" + this.trackId);
    }

    @Override
    public String getType() {
        return this.type;
    }

    /**
     * The default does not handle the change. It only passes a new UnsupportedOperationException
     * to ByteRecLogger.reportUnhandled, so subclasses that need this or start must override them.
     */
    @Override
    public void onFormatChanged(MediaFormat videoFormat, MediaFormat audioFormat) {
        if (PatchProxy.proxy(new Object[]{videoFormat, audioFormat}, this, changeQuickRedirect, false, "125ca13ddb85c9544b26bbb24a389e2f") != null) {
            return;
        }
        ByteRecLogger.reportUnhandled(TAG, new UnsupportedOperationException("Try to invoke another method."));
    }

    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f6fe6619e3504b41c7bfed902d7a1d93") != null) {
            return;
        }
        ByteRecLogger.reportUnhandled(TAG, new UnsupportedOperationException("Try to invoke another method."));
    }
}
