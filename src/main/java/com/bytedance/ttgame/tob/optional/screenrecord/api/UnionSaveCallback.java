/*
 * Reports a save outcome as one of three codes with a video path.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api;

public interface UnionSaveCallback {
  int SUCCESS = 0;
  int FAIL = 1;
  int RECORDING = 2;

  void saveResult(int errorCode, String videoPath);
}
