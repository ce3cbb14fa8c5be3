/*
 * Finds resources by type and name in the context's package, answering 0 or an empty string when
 * none exists.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Resources looked up by name in the application package.
 */
public class ResUtil {
    public static int getResId(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static String getString(Context ctx, String name) {
        int id = getResId(ctx, "string", name);
        return id == 0 ? "" : ctx.getString(id);
    }

    /** The "_dark" variant of a mipmap in night mode when there is one. */
    public static int getMipmapIdWithDark(Context ctx, String name) {
        // Masks uiMode down to its night bits. Only NIGHT_YES tries the variant: name "logo" then
        // looks up logo_dark and falls back to logo when it is absent.
        int night = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_YES) {
            int dark = getResId(ctx, "mipmap", name + "_dark");
            if (dark != 0) {
                return dark;
            }
        }
        return getResId(ctx, "mipmap", name);
    }
}
