/*
 * Carries the CommonConfig in a public final field, and EventVerifier reads the app id from it.
 */
package jaldalix.common.host;

import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;

/**
 * What a host task runs with: the host's config.
 */
public class HostContext {
    public final CommonConfig config;

    public HostContext(CommonConfig config) {
        this.config = config;
    }
}
