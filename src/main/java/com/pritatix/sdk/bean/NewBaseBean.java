/*
 * Generic reply holder with an integer status and a typed data payload.
 */
package com.pritatix.sdk.bean;

public class NewBaseBean<T> {
    private int status;
    private T data;

    public int getStatus() { return status; }
    public T getData() { return data; }
}
