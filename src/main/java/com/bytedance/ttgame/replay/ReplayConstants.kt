/*
 * Gathers the keys, command names, version string and integer codes that the replay classes share
 * as compile-time constants in a companion object, read as ReplayConstants.NAME without an
 * instance.
 */
package com.bytedance.ttgame.replay

class ReplayConstants {

    companion object {

        const val VERSION = "1.0";

        /**
         * Intent extra under which ScreenRecordHandlerActivity expects a Bundle that holds the
         * client binder at CLIENT_KEY.
         */
        const val CLIENT_BUNDLE_KEY = "client_bundle";

        /**
         * 启动service的client关键字，类型：IBinder
         */
        const val CLIENT_KEY = "client";


        /** 测试action */
        const val DEBUG_ACTION = "screenrecord-debug";

        /**
         * Same string value as DEBUG_ACTION.
         */
        const val DEBUG_EVENT = "screenrecord-debug";


        /**
         * 准备的命令
         */
        const val CMD_PREPARE = "prepare";

        const val CMD_START = "start";

        const val CMD_STOP = "stop";

        const val KEY_FIRST_TIMESTAMP_US = "firstTimeStampUs";
        const val KEY_LAST_TIMESTAMP_US = "lastTimeStampUs";

        const val INVALID_VALUE = -1;



        const val CODE_0 = 0;
        const val CODE_1 = 1;
        const val CODE_10 = 10;
        const val CODE_11= 11;
        const val CODE_12 = 12;
        const val CODE_13 = 13;
        const val CODE_14 = 14;
        const val CODE_15 = 15;

        const val CODE_20 = 20;

    }
}
