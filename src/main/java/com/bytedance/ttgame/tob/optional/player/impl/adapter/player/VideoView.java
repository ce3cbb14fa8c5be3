/*
 * Drives one AbstractVideoPlayer through the play states. start() from idle creates the engine
 * with config.playerFactory, and startPrepare() hands it the url and prepares it asynchronously.
 * The engine's callbacks then move playState, and every change goes through setPlayState so the
 * controller always shows it. The surface is tracked apart from the engine because either may
 * exist first; whichever arrives second attaches to the other. Call setUrl before start(). When
 * config.progressStore is set, positions are saved per url, so a video opened again resumes where
 * it stopped.
 */
package com.bytedance.ttgame.tob.optional.player.impl.adapter.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import jaldalix.optional.player.PlayerUtils;
import jaldalix.optional.player.VideoController;

/**
 * The player view: a surface for the picture, the controller over it, and an engine from
 * VideoPlayerManager's config (AndroidMediaPlayer by default) driven through the play states.
 */
public class VideoView extends FrameLayout implements AbstractVideoPlayer.PlayerListener, SurfaceHolder.Callback {
    private static final String TAG = "VideoView";

    /**
     * PREPARED, PLAYING, PAUSED, BUFFERING and BUFFERED count as playback states in
     * isInPlaybackState. In the other states, engine calls are refused.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    /**
     * Read once when the view is built. It supplies the engine factory, logger, progress store and
     * the audio-focus, looping and screen-on choices.
     */
    private final PlayerConfig config = VideoPlayerManager.getConfig();
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private AudioFocusController audioFocus;
    private AbstractVideoPlayer mediaPlayer;
    private VideoController controller;
    private String url;
    private int playState = STATE_IDLE;
    /**
     * Last known position in ms. setUrl seeds it from the store, getCurrentPosition refreshes it
     * during playback, and onPrepared seeks to it.
     */
    private long currentPosition;
    /**
     * The caller's intent, kept apart from playState. A pause made while preparing is held here,
     * so onPrepared does not start playback.
     */
    private boolean paused;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface is added first, so the controller added later lies above it.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (config.enableAudioFocus) {
            audioFocus = new AudioFocusController(this);
        }
    }

    /**
     * Lays the controller over the video. The player is full screen when its activity's window
     * is.
     */
    public void setVideoController(VideoController videoController) {
        controller = videoController;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Activity activity = PlayerUtils.getActivity(getContext());
        // The player is full screen only when the window carries FLAG_FULLSCREEN. A context with
        // no activity counts as normal.
        boolean fullScreen = activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        controller.setPlayerState(fullScreen ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
        controller.setPlayState(playState);
    }

    public void setUrl(String url) {
        this.url = url;
        // This only records the url and its saved position; an engine that is already open keeps
        // its source until the next prepare. For example, a store holding 42000 for this url makes
        // onPrepared seek to 42000 ms.
        currentPosition = config.progressStore == null || url == null ? 0 : config.progressStore.getLong(url);
    }

    /**
     * Opens and plays the video from idle; plays on when it is paused or prepared.
     */
    public void start() {
        if (playState == STATE_IDLE) {
            paused = false;
            startPlay();
        } else {
            // From ERROR or PLAYBACK_COMPLETED this does nothing, because neither is a playback
            // state. replay() is the way back from those states.
            resume();
        }
    }

    public void resume() {
        paused = false;
        if (isInPlaybackState() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        paused = true;
        // The flag is set even when nothing is playing, so a pause before prepare completes still
        // holds playback back.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            saveProgress();
            setPlayState(STATE_PAUSED);
            stopPlaying();
        }
    }

    /**
     * Plays again after an error or the end: from the start when resetPosition, else from the
     * last position.
     */
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            currentPosition = 0;
        }
        paused = false;
        if (mediaPlayer == null) {
            startPlay();
        } else {
            // The existing engine is reset and prepared again instead of being recreated. After
            // completion currentPosition is already 0, so replay(false) also starts over.
            startPrepare(true);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // Saved before release, because getCurrentPosition can still read the live engine at
            // this point.
            saveProgress();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopPlaying();
        currentPosition = 0;
        // Returning to IDLE makes the next start() build a fresh engine.
        if (playState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    /**
     * The player fills its activity, so it takes no back press and back closes the activity.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isMute() {
        return leftVolume == 0f && rightVolume == 0f;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        // Outside playback states the cached value comes back: the paused position, for example,
        // or 0 after release or completion.
        if (isInPlaybackState()) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    public void seekTo(long position) {
        // A seek made while preparing is dropped. The only seek at prepare time is to
        // currentPosition.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && playState != STATE_ERROR && playState != STATE_IDLE
                && playState != STATE_PREPARING && playState != STATE_PLAYBACK_COMPLETED;
    }

    private void startPlay() {
        mediaPlayer = config.playerFactory.createPlayer(getContext());
        mediaPlayer.setListener(this);
        mediaPlayer.initialize();
        startPrepare(false);
    }

    private void startPrepare(boolean reset) {
        if (reset) {
            // Only a reused engine needs a reset back to idle; a new one starts there.
            mediaPlayer.reset();
        }
        // Applied on every prepare, so a new or reset engine plays with the current looping and
        // volume settings.
        mediaPlayer.setLooping(config.loopPlayback);
        mediaPlayer.setVolume(leftVolume, rightVolume);
        // With no surface yet, surfaceCreated attaches one later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        setPlayState(STATE_PREPARING);
        // A missing url fails through the same path as an engine error and leaves STATE_ERROR.
        if (url == null) {
            onError();
            return;
        }
        mediaPlayer.setDataSource(url, null);
        // a source that cannot be opened has already reported the error
        if (playState == STATE_PREPARING) {
            mediaPlayer.prepareAsync();
        }
    }

    private void stopPlaying() {
        // Gives back audio focus and lets the screen sleep. Pause, completion, error and release
        // all end here.
        if (audioFocus != null) {
            audioFocus.abandonFocus();
        }
        setKeepScreenOn(false);
    }

    private void saveProgress() {
        if (config.progressStore != null && url != null) {
            config.progressStore.putLong(url, getCurrentPosition());
        }
    }

    private void setPlayState(int state) {
        // The only place playState changes, so the log and the controller always follow it.
        playState = state;
        config.logger.log(TAG, "play state " + state + " " + url);
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    @Override
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        // The seek comes before start, so playback begins at the restored position.
        if (currentPosition > 0) {
            mediaPlayer.seekTo(currentPosition);
        }
        // paused while it was opening: it starts on the next start or resume
        if (!paused) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onStart() {
        setPlayState(STATE_PLAYING);
        // Focus is not requested while muted, so silent playback leaves other audio alone.
        if (audioFocus != null && !isMute()) {
            audioFocus.requestFocus();
        }
        if (config.keepScreenOn) {
            setKeepScreenOn(true);
        }
    }

    @Override
    public void onCompletion() {
        // Zeroed before saveProgress, so the store records 0 for a finished video.
        currentPosition = 0;
        saveProgress();
        stopPlaying();
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            case AbstractVideoPlayer.MEDIA_INFO_BUFFERING_START:
                setPlayState(STATE_BUFFERING);
                break;
            case AbstractVideoPlayer.MEDIA_INFO_BUFFERING_END:
            case AbstractVideoPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // The state becomes PLAYING if the engine is playing, otherwise BUFFERED.
                setPlayState(mediaPlayer.isPlaying() ? STATE_PLAYING : STATE_BUFFERED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitSurface();
    }

    @Override
    public void onError() {
        stopPlaying();
        setPlayState(STATE_ERROR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits when the view is resized, for example on rotation.
        fitSurface();
    }

    /**
     * Keeps the picture's aspect ratio inside the view.
     */
    private void fitSurface() {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The largest scale that fits both sides. For example, a 1080x1920 view with a 1920x1080
        // video gives min(0.5625, 1.78) = 0.5625, so the surface is 1080x607 and centered.
        float scale = Math.min(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
        surfaceView.setLayoutParams(new LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale),
                Gravity.CENTER));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // An engine created before the surface attaches to it now.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
