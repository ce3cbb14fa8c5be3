/*
 * Declares four message sinks, each of which takes a single String.
 */
package com.bytedance.ttgame.library.luffy.adapter;

public interface LogAdapter {
    void d(String msg);

    void e(String msg);

    void w(String msg);

    void v(String msg);
}
