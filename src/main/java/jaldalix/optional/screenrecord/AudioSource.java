/*
 * Audio input contract: start, stop, target encoder, track id.
 */
package jaldalix.optional.screenrecord;

public interface AudioSource {
    void start();

    void stop();

    void setEncoder(Encoder encoder);

    void setTrackId(String trackId);
}
