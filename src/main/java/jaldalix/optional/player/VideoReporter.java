package jaldalix.optional.player;

/**
 * Analytics events of the player's video actions.
 */
public class VideoReporter {

    /**
     * Sends video_delete with the video name and the user id.
     */
    public static void reportDelete(String videoName) {
        PlayerTracker.send("video_delete", videoName);
    }
}
