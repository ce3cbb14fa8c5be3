/*
 * Declares the contract a playback engine implements: setting a source from an asset descriptor or
 * a path with headers, preparing, transport controls, and position, duration and buffering
 * queries. It also covers looping, volume, speed and network speed, with events reported through
 * the nested PlayerListener. Only the listener field and its setter have bodies, and every other
 * method is abstract. The three MEDIA_INFO constants hold the same values as the
 * android.media.MediaPlayer constants of the same names.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.meituan.robust.ChangeQuickRedirect;

import java.util.Map;

/**
 * 播放器抽象类 其他播放器继承该类进行扩展
 */
public abstract class AbstractVideoPlayer {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final int ERROR_UNKNOWN = 10001;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /**
     * Null until setListener is called, so a subclass may find it null when it reports an event.
     */
    protected PlayerListener listener;

    /**
     * Replaces any earlier listener, and passing null detaches it.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public AbstractVideoPlayer() {
    }

    public abstract void initialize();

    public abstract void prepare();

    public abstract void prepareAsync();

    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public abstract void setDataSource(AssetFileDescriptor fd);

    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract void setLooping(boolean isLooping);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract float getSpeed();

    /**
     * 获取当前缓冲网速
     */
    public abstract long getTcpSpeed();

    public abstract void setSpeed(float speed);

    /**
     * 播放器播放监听类
     */
    public interface PlayerListener {

        void onCompletion();

        void onPrepared();

        void onStart();

        void onInfo(int what, int extra);

        void onVideoSizeChanged(int width, int height);

        void onError();
    }
}
