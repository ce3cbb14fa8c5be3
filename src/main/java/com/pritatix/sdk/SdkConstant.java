/*
 * Holds a string constant shared by the SDK's signing code.
 */
package com.pritatix.sdk;

public class SdkConstant {
    /** Salt of the heartbeat and ad-report signs. */
    public static final String G_2 = "sg2Hf8Lw4Rb";
}
