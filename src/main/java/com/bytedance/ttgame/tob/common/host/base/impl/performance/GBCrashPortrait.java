package com.bytedance.ttgame.tob.common.host.base.impl.performance;

/**
 * One entry of performance_config.portraits: a crash signature and what to do about it. No field of it is read yet.
 */
public class GBCrashPortrait {
}
