/*
 * Stores true under is_agree_privacy_protection in the cache, then clears the core data's
 * need-init mark, so both record that init went ahead.
 */
package jaldalix.common.host;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;

/**
 * Runs when init goes on after the user agreed to the privacy terms: the agreement is kept, so
 * later launches start the plugin framework unrestricted.
 */
public class PrivacyAgreedInitializer {
    public static void initialize(Activity activity) {
        CachedDataUtils.putBoolean("is_agree_privacy_protection", true);
        CommonCoreData.getInstance().setNeedInitOnPrivacyAgreed(false);
    }
}
