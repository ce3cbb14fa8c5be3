// Stand-in for the AppLog (device id and event reporting) SDK: level of common params.
package com.bytedance.applog;

public enum Level {
    L0
}
