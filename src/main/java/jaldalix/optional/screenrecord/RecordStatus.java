/*
 * Names three recorder states, STARTED, STOPPING and STOPPED, and gives each one a test that
 * compares identity with its constant. The nested Info class is a plain mutable holder for one
 * recording's status, error, type, id and timestamps. Its status field is an int, and no code here
 * maps it to or from a RecordStatus value.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;

public enum RecordStatus {
    STARTED,
    STOPPING,
    STOPPED;
    public static ChangeQuickRedirect changeQuickRedirect;
    private RecordStatus() {}

    public boolean isStarted() {
        return this == RecordStatus.STARTED;
    }

    public boolean isStopped() {
        return this == RecordStatus.STOPPED;
    }

    public boolean isStopping() {
        return this == RecordStatus.STOPPING;
    }

    /**
     * 录屏状态类，表明目前录屏的结果状态，不存data数据，属于轻量级的数据类
     */
    public static class Info {


        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * 录屏状态
         */
        public int status ;
        /**
         * 错误信息
         */
        public String errorMsg;
        /**
         * 录屏类型
         */
        public int type ;
        /**
         * 录屏的 Id
         */
        public String recordId ;
        /**
         * 录屏开始的时间
         */
        public long startTime ;
        /**
         * 录屏结束的时间
         */
        public long stopTime ;
        /**
         * 暂停录屏的时间， 只记录最后一次
         */
        public long pauseTime ;
        /**
         * 恢复录屏的时间 只记录最后一次
         */
        public long resumeTime ;
        /**
         * 录屏持续的时间
         */
        public long totalDuration ;

        /**
         * Clears all nine fields so one instance can be reused; afterwards status and type read 0
         * and the strings read null.
         */
        public void reset() {
            status = 0;
            errorMsg = null;
            type = 0;
            recordId = null;
            startTime = 0;
            stopTime = 0;
            pauseTime = 0;
            resumeTime = 0;
            totalDuration = 0;
        }
    }
}
