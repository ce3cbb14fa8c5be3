/*
 * One name/value pair shown as a row in the debug info list.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.debug;

public class DebugInfoEntry {
    public String name;
    public String value;

    public DebugInfoEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
