/*
 * Headless fragment that SdkLifecycleManager attaches to an Activity so the SDK can follow that
 * Activity's lifecycle. Each callback runs the platform's super method first, then logs the event
 * under the manager's tag. onDestroy also calls destroyView2 on the SDK singleton. Until
 * SdkLifecycleManager sets manager, the callbacks log nothing and onDestroy skips the teardown.
 */
package jaldalix.optional.anchor;

import android.app.Fragment;
import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class LifecycleFragment extends Fragment {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by SdkLifecycleManager's constructor, including on a fragment found again by tag, so it
     * points at the newest manager for that tag.
     */
    public SdkLifecycleManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false,
                "f322871fdb49c92d0ad2a480efbef523") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a36adc11d1d9de08b0f9ca33a3607fd3")
                != null) {
            return;
        }
        super.onStart();
        SdkLifecycleManager sdkLifecycleManager = this.manager;
        if (sdkLifecycleManager != null) {
            LogUtil.logDebug(sdkLifecycleManager.tag, "onStart() called");
        }
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f896fcf2c76a6527a162a39b096a970d")
                != null) {
            return;
        }
        super.onResume();
        SdkLifecycleManager sdkLifecycleManager = this.manager;
        if (sdkLifecycleManager != null) {
            LogUtil.logDebug(sdkLifecycleManager.tag, "onResume() called");
        }
    }

    @Override
    public void onStop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "541dddba65d709543636778ce44c6ba5")
                != null) {
            return;
        }
        super.onStop();
        SdkLifecycleManager sdkLifecycleManager = this.manager;
        if (sdkLifecycleManager != null) {
            LogUtil.logDebug(sdkLifecycleManager.tag, "onStop() called");
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "16641da08f9a4044bc445f04f023db13")
                != null) {
            return;
        }
        super.onDestroy();
        SdkLifecycleManager sdkLifecycleManager = this.manager;
        if (sdkLifecycleManager != null) {
            LogUtil.logDebug(sdkLifecycleManager.tag, "onDestroy() called");
            // Runs only when a manager is attached, so a fragment that has no manager leaves the
            // view alone.
            DouYinAnchorSdk.getInstance().destroyView2();
        }
    }
}
