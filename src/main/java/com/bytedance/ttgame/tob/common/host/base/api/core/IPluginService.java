/*
 * Service interface that lists plugin package names and loads classes by name, either alone or
 * together with a package name.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import java.util.List;

public interface IPluginService extends IService {
    List<String> getPluginsPackage();

    Class<?> loadClass(String className, String packageName);

    Class<?> loadClass(String className);

    boolean isPluginSdk();
}
