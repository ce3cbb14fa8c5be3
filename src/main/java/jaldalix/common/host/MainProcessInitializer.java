/*
 * Sends the init lifecycle constant to the optional service manager, with the app context taken
 * from the core data singleton. It holds no state, so each call dispatches again.
 */
package jaldalix.common.host;

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService;
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/**
 * Work of the main process once the channel has initialised: the optional modules get their
 * "init" lifecycle.
 */
public class MainProcessInitializer {
    public static void onChannelInitialized() {
        OptionalServiceManager.dispatchLifecycle(CommonCoreData.getInstance().getAppContext(),
                AbsLifecycleService.LIFECYCLE_INIT);
    }
}
