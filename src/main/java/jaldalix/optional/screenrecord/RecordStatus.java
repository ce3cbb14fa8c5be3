package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Three mutually exclusive states; each predicate below matches exactly one constant.
 */
public enum RecordStatus {
    STARTED,
    STOPPING,
    STOPPED;
    public static ChangeQuickRedirect changeQuickRedirect;
    private RecordStatus() {}

    public boolean isStarted() {
        return this == RecordStatus.STARTED;
    }

    public boolean isStopped() {
        return this == RecordStatus.STOPPED;
    }

    public boolean isStopping() {
        return this == RecordStatus.STOPPING;
    }
}
