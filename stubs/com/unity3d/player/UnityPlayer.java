// Stand-in for the Unity engine's bridge: prints each message to standard output and keeps it for a reader.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {object, method, payload}, in the order sent. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String payload) {
        synchronized (messages) {
            messages.add(new String[]{object, method, payload});
        }
        System.out.println("UnitySendMessage " + object + " " + method + " " + payload);
    }
}
