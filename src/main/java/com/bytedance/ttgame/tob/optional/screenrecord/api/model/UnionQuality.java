/*
 * Three quality levels whose declaration order gives ordinals 0 to 2, with LOW the lowest.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api.model;

public enum UnionQuality {
    LOW,
    MEDIUM,
    HIGH
}
