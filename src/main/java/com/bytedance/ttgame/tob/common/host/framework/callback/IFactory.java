/*
 * Supplies a T when create is called. RetrofitService calls it once for every client it builds.
 */
package com.bytedance.ttgame.tob.common.host.framework.callback;

public interface IFactory<T> {
    T create();
}
