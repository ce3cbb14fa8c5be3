/*
 * Carries the outcome of a replay: a result code and an error code fixed at construction, plus an
 * error message and a video path that are public and can be reassigned. Only toString goes through
 * the PatchProxy hook.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ReplayResult {
    
    public static ChangeQuickRedirect changeQuickRedirect;

    public String errorMsg;

    public final int error;

    public final int resultCode;

    public String videoPath;

    public ReplayResult(int resultCode, int error, String errorMsg, String videoPath) {
        this.resultCode = resultCode;
        this.error = error;
        this.errorMsg = errorMsg;
        this.videoPath = videoPath;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final int getError() {
        return this.error;
    }

    public final String getErrorMsg() {
        return this.errorMsg;
    }

    public final String getVideoPath() {
        return this.videoPath;
    }

    @Override
    public String toString() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "3b0d17fd724f400e3f1e8f2850cd9d4c");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // resultCode is printed under the label "succ"; a null message or path prints as the text
        // null.
        return "ReplayResult{succ=" + this.resultCode + ", error=" + this.error + ", errorMsg='" + this.errorMsg + '\'' + ", videoPath='" + this.videoPath + '\'' + '}';
    }
}
