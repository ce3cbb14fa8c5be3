package com.bytedance.ttgame.library.luffy.adapter;

/**
 * Marks a storage that wraps other storages.
 */
public interface StorageWrapper {
}
