/*
 * Adapts android.media.MediaPlayer to AbstractVideoPlayer. The adapter registers itself as all six
 * MediaPlayer listeners and forwards events to the inherited listener. initialize() must come
 * first, because every other method uses mediaPlayer, which is null until then. After release(),
 * initialize() must run again before any reuse. Engine exceptions go through fail(), so a bad
 * state or source ends in the same listener.onError() as an error the engine reports itself.
 * Getters answer a neutral value such as false, 0 or 1f instead of throwing.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * The engine on android.media.MediaPlayer. Failures of the engine calls are reported through
 * the listener's onError rather than thrown.
 */
public class AndroidMediaPlayer extends AbstractVideoPlayer implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Holds the application context rather than the one passed in, so an activity given to the
     * constructor is not kept. It is used only to open a URI with headers.
     */
    private final Context appContext;
    private MediaPlayer mediaPlayer;
    /**
     * The last percentage from onBufferingUpdate, 0 to 100. It is read through
     * getBufferedPercentage rather than forwarded, and reset() sets it back to 0.
     */
    private int bufferedPercent;

    public AndroidMediaPlayer(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void initialize() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        // Listeners are attached before any data source is set, so no early event is lost.
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * The shared error path: prints the stack trace and, if a listener is set, reports onError.
     * VideoView turns that into STATE_ERROR.
     */
    private void fail(Exception e) {
        e.printStackTrace();
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void prepare() {
        try {
            // MediaPlayer.prepare blocks and can also throw a checked IOException, hence the broad
            // catch.
            mediaPlayer.prepare();
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            // The result comes later through onPrepared or onError. Only a call in the wrong state
            // throws here.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            fail(e);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            // Surface failures are only printed, not passed to fail(), so they never put the
            // listener into an error state.
            mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        try {
            // The offset and length select the asset's bytes within a descriptor that may cover a
            // larger packed file.
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * A file path or URL; headers, when given, go with a network request.
     */
    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            if (headers == null) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(appContext, Uri.parse(path), headers);
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void start() {
        try {
            mediaPlayer.start();
            // MediaPlayer has no started callback, so the adapter reports onStart itself, and only
            // when start() returned without throwing.
            if (listener != null) {
                listener.onStart();
            }
        } catch (IllegalStateException e) {
            fail(e);
        }
    }

    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            fail(e);
        }
    }

    @Override
    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            fail(e);
        }
    }

    @Override
    public void reset() {
        // reset() is left unguarded and returns the engine to idle, so a new data source and
        // prepare must follow it.
        mediaPlayer.reset();
        bufferedPercent = 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public void seekTo(long time) {
        try {
            // MediaPlayer takes the position as an int number of milliseconds, so the long is
            // narrowed. Only values up to Integer.MAX_VALUE keep their meaning.
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            fail(e);
        }
    }

    @Override
    public void release() {
        // Listeners are cleared before release, so no late event reaches this adapter or its
        // listener.
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.release();
    }

    @Override
    public void setLooping(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public float getSpeed() {
        // PlaybackParams exist from API 23 (M). Below that, or when the engine refuses, the normal
        // speed 1f is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return mediaPlayer.getPlaybackParams().getSpeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1f;
    }

    /**
     * MediaPlayer does not tell its download speed.
     */
    @Override
    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The current params are kept and only the speed is replaced, for example with
                // 1.5f. Below API 23 the request is ignored.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            // Every info code is passed on. VideoView reacts only to buffering start and end and
            // to rendering start.
            listener.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercent = percent;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A width or height of 0 (size not known yet, or no video track) is dropped, so VideoView
        // never scales by zero.
        if (listener != null && width != 0 && height != 0) {
            listener.onVideoSizeChanged(width, height);
        }
    }
}
