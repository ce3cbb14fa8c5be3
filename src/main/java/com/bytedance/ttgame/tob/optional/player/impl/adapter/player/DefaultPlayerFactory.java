/*
 * Supplies the default playback engine. createPlayer, the PlayerFactory override, hands back the
 * AndroidMediaPlayer that buildPlayer constructs for the given context.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DefaultPlayerFactory extends PlayerFactory {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static DefaultPlayerFactory getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "0012fd3a4308d02d8b28ad12f19e1f05");
        if (result != null) {
            return (DefaultPlayerFactory) result.result;
        }
        // A new factory is made on every call rather than a shared one.
        return new DefaultPlayerFactory();
    }

    @Override
    public AbstractVideoPlayer createPlayer(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false,
                "7c1c2bfba571bbac2f7ede022056b67a");
        if (result != null) {
            return (AbstractVideoPlayer) result.result;
        }
        // buildPlayer keeps the concrete AndroidMediaPlayer type, and this override returns it
        // widened to AbstractVideoPlayer.
        return buildPlayer(context);
    }

    public AndroidMediaPlayer buildPlayer(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false,
                "7c1c2bfba571bbac2f7ede022056b67a");
        if (result != null) {
            // A PatchProxy result is cast to AndroidMediaPlayer here, so any other type throws
            // ClassCastException.
            return (AndroidMediaPlayer) result.result;
        }
        return new AndroidMediaPlayer(context);
    }
}
