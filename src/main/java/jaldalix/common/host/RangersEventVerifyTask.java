/*
 * Runs every second, checking events against verifyKey through EventVerifier and counting failures
 * in a row. A success resets the count, and once the count passes three it turns Rangers event
 * verification off for that key through the app's RangersManager.
 */
package jaldalix.common.host;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class RangersEventVerifyTask extends BaseTask {
    public static ChangeQuickRedirect changeQuickRedirect;

    public int failCount = 0;
    public final String verifyKey;
    public final HostContext context;
    public final RangersManager rangersManager;

    public RangersEventVerifyTask(HostContext context, String verifyKey) {
        super(context);
        this.verifyKey = verifyKey;
        this.context = context;
        rangersManager = RangersManager.getInstance(context.config.getAppId());
    }

    @Override
    public boolean execute() {
        // When the patch proxy returns a result, that boolean replaces the whole body, so the
        // failure count is left untouched.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "a18596a9742e4e7173f34e55954c715b");
        if (result != null) {
            return (Boolean) result.result;
        }

        // For example, fail, fail, pass, fail leaves failCount at 1.
        if (EventVerifier.verify(context, null, verifyKey)) {
            failCount = 0;
        } else {
            failCount++;
        }
        // Turn verification off after more than three failed attempts in a row
        if (failCount > 3) {
            // After the count passes three, each further failure calls this again; the method
            // still returns true.
            rangersManager.setRangersEventVerifyEnable(false, verifyKey);
        }
        return true;
    }

    @Override
    public String getName() {
        return "RangersEventVerify";
    }

    @Override
    public long[] getIntervals() {
        return new long[]{1000L};
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getInterval() {
        return 1000L;
    }
}
