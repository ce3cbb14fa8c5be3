package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Marker of every interface that ServiceManager hands out.
 */
public interface IService {
}
