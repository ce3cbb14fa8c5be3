/*
 * Shows a popup at once by calling its onShow with the given priority. There is no queue, and the
 * priority does not order the windows.
 */
package com.bytedance.ttgame.tob.common.host.framework.popup;

/**
 * Shows the SDK's popup windows; the priority is handed on to the window.
 */
public class PopupManager {
    public interface IPopupWindow {
        void onShow(int priority);
    }

    public static void addPopupWindow(int priority, IPopupWindow window) {
        window.onShow(priority);
    }
}
