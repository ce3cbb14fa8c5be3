/*
 * Immutable pair of start and end timestamps set once in the constructor. Nothing checks that
 * start comes before end, and toString prints both raw values.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api;

import androidx.annotation.NonNull;

public class UnionVideoInfo {
  private long startTimestampUs;
  private long endTimestampUs;

  public UnionVideoInfo(long startTimestampUs, long endTimestampUs) {
    this.startTimestampUs = startTimestampUs;
    this.endTimestampUs = endTimestampUs;
  }

  public long getStartTimestampUs() {
    return this.startTimestampUs;
  }

  public long getEndTimestampUs() {
    return this.endTimestampUs;
  }

  @NonNull
  public String toString() {
    return "UnionVideoInfo{startTimestampUs=" + this.startTimestampUs + ", endTimestampUs=" + this.endTimestampUs + "}";
  }
}
