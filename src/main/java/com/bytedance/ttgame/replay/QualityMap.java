package com.bytedance.ttgame.replay;

import jaldalix.optional.screenrecord.RecordQuality;

/**
 * Switch table mapping {@link RecordQuality} ordinals to case numbers.
 */
public final class QualityMap {
    /**
     * Sized by values().length so every ordinal has a slot; unlisted ordinals stay 0 and match no
     * case.
     */
    public static final int[] SWITCH_MAP = new int[RecordQuality.values().length];

    static {
        SWITCH_MAP[RecordQuality.HIGH.ordinal()] = 1;
        SWITCH_MAP[RecordQuality.MEDIUM.ordinal()] = 2;
        SWITCH_MAP[RecordQuality.LOW.ordinal()] = 3;
    }
}
