package com.bytedance.ttgame.replay;

import jaldalix.optional.screenrecord.ScreenRecordQuality;

/**
 * Switch table mapping {@link ScreenRecordQuality} ordinals to case numbers.
 */
public final class QualityMap {
    /**
     * Sized by values().length so every ordinal has a slot; unlisted ordinals stay 0 and match no
     * case.
     */
    public static final int[] SWITCH_MAP = new int[ScreenRecordQuality.values().length];

    static {
        SWITCH_MAP[ScreenRecordQuality.HIGH.ordinal()] = 1;
        SWITCH_MAP[ScreenRecordQuality.MEDIUM.ordinal()] = 2;
        SWITCH_MAP[ScreenRecordQuality.LOW.ordinal()] = 3;
    }
}
