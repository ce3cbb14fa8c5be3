/*
 * Supplies a fixed fallback key string through a static method.
 */
package com.pritatix.sdk;

public class SocketHelper {
    /** Default pay-order sign key, used when the channel config has no payOrderKey. */
    public static String G4() {
        return "pk4Nm7Cx2Zq";
    }
}
