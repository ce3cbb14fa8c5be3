package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import android.content.Context;

/**
 * 工厂模式创建实际播放器
 */
public abstract class PlayerFactory<P extends AbstractVideoPlayer> {

  /**
   * 返回具体的播放器
   */
  public abstract P createPlayer(Context context);
}
