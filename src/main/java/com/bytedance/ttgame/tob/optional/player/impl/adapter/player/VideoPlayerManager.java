/*
 * Keeps the process-wide PlayerConfig and a URL-keyed map of VideoView instances. initConfig
 * stores a config only once, so the first call wins; getConfig passes null, so reading the config
 * before any initConfig fixes the default build. The singleton constructor copies cachePlayers
 * from that config, which means initConfig must come before the first getInstance for its value to
 * count. Adding a player for a URL already present releases the old view first.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import java.util.LinkedHashMap;

public class VideoPlayerManager {
  private static VideoPlayerManager instance;
  private static PlayerConfig config;
  
  public static void initConfig(PlayerConfig playerConfig) {
    if (config == null) {
      synchronized (PlayerConfig.class) {
        if (config == null) {
          // A null argument stores a default-built config, so config is never null after this
          // call.
          config = playerConfig == null ? PlayerConfig.builder().build() : playerConfig;
        }
      }
    }
  }

  public static PlayerConfig getConfig() {
    initConfig(null);
    return config;
  }

  /**
   * One view per URL; putting a second view under the same key replaces the first.
   */
  private LinkedHashMap<String, VideoView> players = new LinkedHashMap<>();
  private boolean cachePlayers;

  private VideoPlayerManager() {
    // Reads the config through getConfig, which locks in defaults if initConfig has not run yet.
    cachePlayers = getConfig().cachePlayers;
  }

  public boolean isCachePlayers() {
    return cachePlayers;
  }

  public void setCachePlayers(boolean cachePlayers) {
    this.cachePlayers = cachePlayers;
  }

  public static VideoPlayerManager getInstance() {
    if (instance == null) {
      synchronized (VideoPlayerManager.class) {
        if (instance == null) {
          instance = new VideoPlayerManager();
        }
      }
    }
    return instance;
  }


  public void addPlayer(VideoView videoView, String url) {
    // The earlier view for this URL is released before being replaced, so it is not left holding
    // player resources.
    VideoView oldPlayer = getPlayer(url);
    if (oldPlayer != null) {
      oldPlayer.release();
      remove(url);
    }
    players.put(url, videoView);
  }

  public VideoView getPlayer(String url) {
    return players.get(url);
  }

  public void remove(String url) {
    players.remove(url);
  }

  public void removeAll() {
    players.clear();
  }

  /**
   * 释放播放器并从缓存中移除
   *
   * @param url 播放地址
   */
  public void destroyPlayer(String url) {
    releasePlayer(url, true);
  }

  /**
   * 释放播放器
   *
   * @param url         播放地址
   * @param destroyPlayer 是否从缓存中移除
   */
  public void releasePlayer(String url, boolean destroyPlayer) {
    // An unknown URL does nothing; with destroyPlayer false the released view stays in the map.
    VideoView lastVideoView = getPlayer(url);
    if (lastVideoView != null) {
      lastVideoView.release();
      if (destroyPlayer) {
        remove(url);
      }
    }
  }

  /**
   * 处理返回键逻辑
   *
   * @param url 播放地址
   */
  public boolean handleBackPressed(String url) {
    VideoView videoView = getPlayer(url);
    if (videoView == null) {
      return false;
    }
    // Returns false when no view is registered for the URL; otherwise the view's own answer is
    // returned.
    return videoView.onBackPressed();
  }

}
