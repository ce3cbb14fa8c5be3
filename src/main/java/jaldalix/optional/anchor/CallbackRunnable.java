/*
 * Carries a ResultCallback with the code and message to give it, so the call can be posted and run
 * later on another thread, as postResult does with the main looper.
 */
package jaldalix.optional.anchor;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class CallbackRunnable implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final ResultCallback callback;
    public final int code;
    public final String message;

    public CallbackRunnable(ResultCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "23b8dbc56ffa296c673d2713eb2acd84")
                != null) {
            return;
        }
        callback.onResult(code, message);
    }
}
