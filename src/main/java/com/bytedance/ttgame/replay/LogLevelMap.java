package com.bytedance.ttgame.replay;

import jaldalix.optional.screenrecord.ScreenRecordLog;

/**
 * Switch table mapping {@link ScreenRecordLog.Level} ordinals to case numbers.
 */
public final class LogLevelMap {
    /**
     * Sized by values().length; DEBUG through ERROR map to cases 1 through 4, and unlisted
     * ordinals stay 0.
     */
    public static final int[] SWITCH_MAP = new int[ScreenRecordLog.Level.values().length];

    static {
        SWITCH_MAP[ScreenRecordLog.Level.DEBUG.ordinal()] = 1;
        SWITCH_MAP[ScreenRecordLog.Level.INFO.ordinal()] = 2;
        SWITCH_MAP[ScreenRecordLog.Level.WARN.ordinal()] = 3;
        SWITCH_MAP[ScreenRecordLog.Level.ERROR.ordinal()] = 4;
    }
}
