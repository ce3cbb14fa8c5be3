/*
 * Fixed list of ad states, each with an int code from 0 to 9 in the order declared.
 */
package com.pritatix.sdk.constant;

/**
 * Ad states; the value is the "code" the game receives.
 */
public enum AdStatusEnum {
    ERROR(0),
    START(1),
    LOAD(2),
    LOADSUCCESS(3),
    SHOW(4),
    CLICK(5),
    CLOSE(6),
    COMPLETE(7),
    SDKREWARD(8),
    GAMEREWARD(9);

    /**
     * The code is stored explicitly, so reordering the constants leaves each code unchanged.
     */
    private final int value;

    AdStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
