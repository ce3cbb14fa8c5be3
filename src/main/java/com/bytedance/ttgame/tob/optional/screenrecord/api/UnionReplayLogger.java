/*
 * A single callback receives level, tag, message and Throwable, so any filtering by Level is left
 * to the implementation.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api;

public interface UnionReplayLogger {

  /**
   * Ordinal rises from DEBUG to ERROR.
   */
  enum Level {
    DEBUG, INFO, WARN, ERROR
  }

  void onLog(Level level, String tag, String log, Throwable throwable);
}
