/*
 * getResId looks the name up at run time with Resources.getIdentifier in the package of the
 * context held by AppContextHolder. That holder must therefore be set before the first call. A
 * name that does not exist gives 0 instead of an exception.
 */
package com.bytedance.ttgame.tob.framework.dynamic_r;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.util.AppContextHolder;

/**
 * Looks resources up by name in the application package, so modules need no compiled R ids.
 */
public class DynamicR {

    /**
     * @param name resource name, e.g. "rv_debug_info"
     * @param type resource type, e.g. "id", "layout", "string"
     * @return the resource id, 0 when there is none
     */
    public static int getResId(String name, String type) {
        Context context = AppContextHolder.get();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
