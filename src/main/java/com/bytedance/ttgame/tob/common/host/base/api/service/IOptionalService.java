/*
 * Implemented by optional modules so that OptionalServiceManager can enumerate them and pass
 * lifecycle events to them.
 */
package com.bytedance.ttgame.tob.common.host.base.api.service;

/**
 * An optional module's service, which tells its module name and version.
 */
public interface IOptionalService {
    String getModuleName();

    String getVersionName();

    int getVersionCode();
}
