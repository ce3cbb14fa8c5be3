/*
 * Gives DEBUG, INFO, WARN and ERROR the case numbers 1 to 4 at their ordinal positions. The array
 * has one slot per constant, so any other constant's slot stays 0.
 */
package com.bytedance.ttgame.replay;

import jaldalix.optional.screenrecord.RecordLogger;

/**
 * Switch table mapping {@link RecordLogger.LogLevel} ordinals to case numbers.
 */
public final class LogLevelMap {
    public static final int[] SWITCH_MAP = new int[RecordLogger.LogLevel.values().length];

    static {
        SWITCH_MAP[RecordLogger.LogLevel.DEBUG.ordinal()] = 1;
        SWITCH_MAP[RecordLogger.LogLevel.INFO.ordinal()] = 2;
        SWITCH_MAP[RecordLogger.LogLevel.WARN.ordinal()] = 3;
        SWITCH_MAP[RecordLogger.LogLevel.ERROR.ordinal()] = 4;
    }
}
