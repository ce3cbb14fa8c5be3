/*
 * Adds recorder state values 0 to 9 and a few plain numeric codes to ErrorCodes. STATE_ERROR,
 * STATE_FINISHED and STATE_RESUMING follow STATE_RELEASED, so numeric order does not track
 * lifecycle order.
 */
package jaldalix.optional.screenrecord;

public class ResultCodes extends ErrorCodes {
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPING = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_RELEASED = 6;

    public static final int STATE_ERROR = 7;
    public static final int STATE_FINISHED = 8;
    public static final int STATE_RESUMING = 9;

    /**
     * The CODE_ constants carry only the numbers in their names.
     */
    public static final int CODE_100 = 100;
    public static final int CODE_999 = 999;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_MINUS_3 = -3;
    public static final int CODE_MINUS_4 = -4;
}
