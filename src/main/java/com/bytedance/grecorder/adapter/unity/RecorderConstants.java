/*
 * Holds shared int settings: initialization-state flags and a default color space.
 */
package com.bytedance.grecorder.adapter.unity;

public class RecorderConstants {
    public static int DEFAULT_COLOR_SPACE;
    public static int INITIALIZED = 1;
    public static int UNINITIALIZED = -1;
}
