/*
 * Abstract long-valued key store that a caller supplies to persist playback progress.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

/**
 * 播放器进度持久化
 */
public abstract class PlaybackStore {

  public abstract void putLong(String key, long value);

  public abstract long getLong(String key);
}
