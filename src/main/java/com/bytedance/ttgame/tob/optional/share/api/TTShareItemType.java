/*
 * Ties each channel constant to a fixed name string, read through the static getChannel, which
 * tolerates a null type.
 */
package com.bytedance.ttgame.tob.optional.share.api;

/**
 * Share channels.
 */
public enum TTShareItemType {
    DY("douyin");

    private final String channel;

    TTShareItemType(String channel) {
        this.channel = channel;
    }

    /**
     * The channel name reported in share events; null for a null type.
     */
    public static String getChannel(TTShareItemType type) {
        return type == null ? null : type.channel;
    }
}
