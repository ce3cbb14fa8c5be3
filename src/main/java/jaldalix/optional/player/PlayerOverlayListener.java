package jaldalix.optional.player;

/**
 * What a component may ask of or tell its controller.
 */
public interface PlayerOverlayListener {

    /**
     * Plays the video again: from the start when replayFromStart, else from where it stopped.
     */
    void onPlayAction(boolean replayFromStart);

    boolean isFullScreen();

    boolean isShowing();

    boolean isLocked();

    boolean hasCutout();

    int getCutoutHeight();

    /**
     * Shows the controls when hidden, hides them when shown.
     */
    void toggleShow();

    /**
     * Pauses when playing, plays otherwise.
     */
    void togglePlay();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);

    boolean canChangePosition();
}
