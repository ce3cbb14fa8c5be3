/*
 * Two video engine choices, DEFAULT and UNITY, with no data or behaviour attached.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api.model;

public enum UnionVideoEngineType {
    DEFAULT,
    UNITY
}
