package com.bytedance.ttgame.tob.optional.screenrecord.api;

/**
 * Callback given to getScreenRecordSwitch; receives the switch state.
 */
public interface RecordSwitchCallback {
    /**
     *
     * @param sw true=打开 false=关闭
     */
    void getResult(boolean sw);
}
