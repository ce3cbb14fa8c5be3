package com.bytedance.ttgame.tob.common.host.base.impl.performance;

/**
 * One entry of performance_config.launch_strategy. No field of it is read yet.
 */
public class LaunchStrategy {
}
