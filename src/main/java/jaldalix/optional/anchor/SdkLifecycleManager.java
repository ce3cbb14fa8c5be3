/*
 * Binds to an Activity through one LifecycleFragment per client key, reusing the fragment already
 * registered under the tag before adding a new one.
 */
package jaldalix.optional.anchor;

import android.app.Activity;
import android.app.FragmentManager;

public class SdkLifecycleManager {

    public final String tag;

    public SdkLifecycleManager(String clientKey, Activity activity) {
        this.tag = "SdkLifecycleManager_" + clientKey;
        FragmentManager fm = activity.getFragmentManager();
        LifecycleFragment fragment = (LifecycleFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new LifecycleFragment();
            // commitAllowingStateLoss lets the add go through even after the Activity has saved
            // its state.
            fm.beginTransaction().add(fragment, tag)
                    .commitAllowingStateLoss();
        }
        fragment.manager = this;
    }
}
