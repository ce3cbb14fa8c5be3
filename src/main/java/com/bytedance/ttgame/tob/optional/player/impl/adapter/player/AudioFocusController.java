/*
 * Reacts to system audio focus changes for one video view by ducking it to volume 0.1, pausing it,
 * or resuming it and restoring full volume. The listener callback records the new state at once
 * and posts the player work to the main looper, so applyFocusChange runs on the main thread.
 * requestFocus, abandonFocus and the callback share focusState and resumePending. A denied request
 * sets resumePending so a later gain starts playback, and pausedByFocus marks pauses that a gain
 * may undo.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 音频焦点控制
 */
public final class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {

  /**
   * Bound to the main looper so player calls made from focus callbacks always run on the main
   * thread, whichever thread delivers the callback.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Held weakly so the controller does not keep the view alive; posted work becomes a no-op once
   * the view is gone.
   */
  private WeakReference<VideoView> videoView;
  private AudioManager mAudioManager;

  private boolean resumePending = false;
  private boolean pausedByFocus = false;
  /**
   * Starts at AUDIOFOCUS_NONE, so the first focus change always passes the duplicate check in
   * onAudioFocusChange.
   */
  private int focusState = AudioManager.AUDIOFOCUS_NONE;

  AudioFocusController(@NonNull VideoView videoView) {
    this.videoView = new WeakReference<>(videoView);
    mAudioManager =
        (AudioManager) videoView.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  public void onAudioFocusChange(final int focusChange) {
    if (focusState == focusChange) {
      return;
    }

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        applyFocusChange(focusChange);
      }
    });
    // Set on the calling thread right after posting, so an identical change arriving before the
    // posted task runs is already dropped.
    focusState = focusChange;
  }

  private void applyFocusChange(int focusChange) {
    VideoView videoView = this.videoView.get();
    if (videoView == null) {
      return;
    }

    switch (focusChange) {
      // 降低音量
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        // Ducks only a playing, unmuted view; the gain branch puts the volume back to 1.
        if(videoView.isPlaying() && !videoView.isMute()) {
          videoView.setVolume(0.1f, 0.1f);
        }
        break;
      // 暂停播放
      case AudioManager.AUDIOFOCUS_LOSS:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        if (videoView.isPlaying()) {
          // Only pauses made here are flagged, so a later gain does not restart a video that was
          // paused for another reason.
          pausedByFocus = true;
          videoView.pause();
        }
        break;
      // 重新获得音频焦点
      case AudioManager.AUDIOFOCUS_GAIN:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        // Either flag triggers a start, and both are cleared so one gain resumes at most once.
        if ((resumePending || pausedByFocus)) {
          videoView.start();
          resumePending = false;
          pausedByFocus = false;
        }
        // Runs even when nothing was restarted, which undoes an earlier duck.
        if (!videoView.isMute()) {
          videoView.setVolume(1f, 1f);
        }
        break;
      default:
        break;
    }
  }

  void requestFocus() {
    if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
      return;
    }

    if (mAudioManager == null) {
      return;
    }

    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
      // Recording the gain makes later requestFocus calls return early until abandonFocus resets
      // the state.
      focusState = AudioManager.AUDIOFOCUS_GAIN;
    } else {
      // Audio Focus被占用时设置标记，获得焦点后再开始播放
      resumePending = true;
    }
  }

  void abandonFocus() {
    if (mAudioManager == null) {
      return;
    }
    // Cleared so that a gain arriving after focus is given up does not start playback, and so that
    // the next requestFocus asks again.
    resumePending = false;
    focusState = AudioManager.AUDIOFOCUS_NONE;
    mAudioManager.abandonAudioFocus(this);
  }
}
