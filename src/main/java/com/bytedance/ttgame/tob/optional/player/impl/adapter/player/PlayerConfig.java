/*
 * Immutable player settings built through PlayerConfigBuilder, whose setters each change one field
 * and return the builder for chaining. build copies every builder field into final fields, so
 * later setter calls never alter a config already built. Unset options keep the builder defaults:
 * caching, audio focus and keep-screen-on are true, looping and hardware decode are false,
 * maxBufferMs is 0 and progressStore is null.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import androidx.annotation.Nullable;

import jaldalix.optional.player.PlayerLog;
import jaldalix.optional.player.PlayerLogger;

/**
 * Player 配置类
 */
public class PlayerConfig {

  public final boolean loopPlayback;
  public final boolean useHardwareDecode;
  public final boolean cachePlayers;
  public final boolean enableAudioFocus;
  /**
   * May be null, since the builder default is null and its setter accepts null.
   */
  public final PlaybackStore progressStore;
  /**
   * Zero unless set; no range check is made here.
   */
  public final int maxBufferMs;

  /**
   * 创建实际播放器的工厂
   */
  public final PlayerFactory playerFactory;

  /**
   * 日志
   */
  public final PlayerLogger logger;

  /**
   * 是否开启屏幕常亮
   */
  public final boolean keepScreenOn;

  /**
   * Each call returns a fresh builder, so settings never carry over between configs.
   */
  public static PlayerConfigBuilder builder() {
    return new PlayerConfigBuilder();
  }

  /**
   * A null factory falls back to DefaultPlayerFactory.getInstance() and a null logger to
   * PlayerLog.getDefault(), so those two fields are never null.
   */
  private PlayerConfig(PlayerConfigBuilder builder) {
    loopPlayback = builder.loopPlayback;
    useHardwareDecode = builder.useHardwareDecode;
    cachePlayers = builder.cachePlayers;
    enableAudioFocus = builder.enableAudioFocus;
    progressStore = builder.progressStore;
    maxBufferMs = builder.maxBufferMs;
    if (builder.playerFactory == null) {
      playerFactory = DefaultPlayerFactory.getInstance();
    } else {
      playerFactory = builder.playerFactory;
    }
    if (builder.logger == null) {
      logger = PlayerLog.getDefault();
    } else {
      logger = builder.logger;
    }
    keepScreenOn = builder.keepScreenOn;
  }

  public static final class PlayerConfigBuilder {
    private boolean loopPlayback;
    private boolean useHardwareDecode;
    /**
     * These three options default to true; every other boolean starts false.
     */
    private boolean cachePlayers = true;
    private boolean enableAudioFocus = true;
    /**
     * Left at 0 when setMaxBufferMs is never called.
     */
    private int maxBufferMs;
    private PlaybackStore progressStore;
    private PlayerFactory playerFactory;
    private PlayerLogger logger;
    private boolean keepScreenOn = true;

    public PlayerConfigBuilder setUseHardwareDecode(boolean useHardwareDecode) {
      this.useHardwareDecode = useHardwareDecode;
      return this;
    }

    public PlayerConfigBuilder setCachePlayers(boolean cachePlayers) {
      this.cachePlayers = cachePlayers;
      return this;
    }

    public PlayerConfigBuilder setEnableAudioFocus(boolean enableAudioFocus) {
      this.enableAudioFocus = enableAudioFocus;
      return this;
    }

    public PlayerConfigBuilder setProgressStore(@Nullable PlaybackStore progressStore) {
      this.progressStore = progressStore;
      return this;
    }

    public PlayerConfigBuilder setLoopPlayback(boolean loopPlayback) {
      this.loopPlayback = loopPlayback;
      return this;
    }

    /**
     * Null is accepted here; the constructor then substitutes the default factory.
     */
    public PlayerConfigBuilder setPlayerFactory(PlayerFactory playerFactory) {
      this.playerFactory = playerFactory;
      return this;
    }

    public PlayerConfigBuilder setMaxBufferMs(int maxBufferMs) {
      this.maxBufferMs = maxBufferMs;
      return this;
    }

    public PlayerConfigBuilder setLogger(PlayerLogger logger) {
      this.logger = logger;
      return this;
    }

    public PlayerConfigBuilder setKeepScreenOn(boolean keepScreenOn) {
      this.keepScreenOn = keepScreenOn;
      return this;
    }

    /**
     * A builder can be reused: each call yields a new config holding the values set so far.
     */
    public PlayerConfig build() {
      return new PlayerConfig(this);
    }
  }
}
