/*
 * A single mutable static flag shared by the whole process. It starts false and stays as set until
 * some code clears it.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl;

/**
 * Set when a game-driven (auto) recording has ended with a file; the save window reads and clears
 * it to show the "auto recorded" notice.
 */
public class AutoRecordState {
    public static boolean autoRecordPending = false;
}
