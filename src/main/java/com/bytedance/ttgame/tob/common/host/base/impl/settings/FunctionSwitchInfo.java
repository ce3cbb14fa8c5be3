/*
 * Gson model of the gateway's switch response. Gson leaves a field null when its key is missing,
 * so both getters can return null.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The gateway's answer: {"data":{"switchData":{...}}}.
 */
public class FunctionSwitchInfo {
    /**
     * SerializedName ties each field to its JSON key, so renaming the Java field does not change
     * parsing.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("switchData")
        private SwitchData switchData;

        public SwitchData getSwitchData() {
            return switchData;
        }
    }
}
