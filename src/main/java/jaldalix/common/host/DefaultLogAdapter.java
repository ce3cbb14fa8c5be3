/*
 * Each LogAdapter level maps to the ALogger call of the same level, all under one fixed tag.
 */
package jaldalix.common.host;

import com.bytedance.ttgame.library.luffy.adapter.LogAdapter;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;

/**
 * The remote-config library's log, written to the SDK log under "Luffy".
 */
public class DefaultLogAdapter implements LogAdapter {
    private static final String TAG = "Luffy";

    @Override
    public void d(String msg) {
        ALogger.d(TAG, msg);
    }

    @Override
    public void e(String msg) {
        ALogger.e(TAG, msg);
    }

    @Override
    public void w(String msg) {
        ALogger.w(TAG, msg);
    }

    @Override
    public void v(String msg) {
        // Verbose messages are written at debug level.
        ALogger.d(TAG, msg);
    }
}
