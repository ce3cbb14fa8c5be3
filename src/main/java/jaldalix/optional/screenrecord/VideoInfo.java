/*
 * Holds a pair of start and end timestamps as public mutable longs. The constructor sets them and
 * toString prints them; only toString goes through the PatchProxy hook.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class VideoInfo {
    
    public static ChangeQuickRedirect changeQuickRedirect;

    public long endTimestampUs;

    public long startTimestampUs;

    /**
     * Stores both values as given; nothing checks that start comes before end.
     */
    public VideoInfo(long startTimestampUs, long endTimestampUs) {
        this.startTimestampUs = startTimestampUs;
        this.endTimestampUs = endTimestampUs;
    }

    public long getEndTimestampUs() {
        return this.endTimestampUs;
    }

    public long getStartTimestampUs() {
        return this.startTimestampUs;
    }

    @Override
    public String toString() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "96a533cac26a175dd715361aa054f84b");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // Prints the raw values, e.g. VideoInfo{startTimestamp=0, endTimestamp=5000}.
        return "VideoInfo{startTimestamp=" + this.startTimestampUs + ", endTimestamp=" + this.endTimestampUs + '}';
    }
}
