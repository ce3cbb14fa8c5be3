/*
 * Mutable recording outcome: the constructor sets four public fields, which callers can read
 * directly or through the final getters.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api;

import androidx.annotation.NonNull;

public class UnionReplayResult {
  public int success;
  public int error;
  public String errorMsg;
  public String videoPath;

  public UnionReplayResult(int success, int error, String errorMsg, String videoPath) {
    this.success = success;
    this.error = error;
    this.errorMsg = errorMsg;
    this.videoPath = videoPath;
  }

  public final int getSuccess() {
    return this.success;
  }

  public final int getError() {
    return this.error;
  }

  public final String getErrorMsg() {
    return this.errorMsg;
  }

  public final String getVideoPath() {
    return this.videoPath;
  }

  @NonNull
  public String toString() {
    // Null errorMsg or videoPath prints as the text null inside the quotes.
    return "ReplayResult{success=" + this.success + ", error=" + this.error + ", errorMsg='" + this.errorMsg + "', videoPath='" + this.videoPath + "'}";
  }
}
