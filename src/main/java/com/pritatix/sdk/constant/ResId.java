/*
 * Resource names held as string constants, each equal to its own name, for lookups through
 * ResUtil.
 */
package com.pritatix.sdk.constant;

/**
 * Resource names used through ResUtil.
 */
public class ResId {
    public static class string {
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_data_format_msg = "lt_data_format_msg";
    }
}
