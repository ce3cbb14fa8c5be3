/*
 * ShareService accepts a model only when this content type is VIDEO.
 */
package com.bytedance.ttgame.tob.optional.share.api;

/**
 * What a share model carries.
 */
public enum TTShareContentType {
    VIDEO
}
