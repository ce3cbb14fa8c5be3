/*
 * Pay outcome: success carries no data, and fail carries a message.
 */
package com.pritatix.sdk.pay;

public interface IPayCallback {
    void success();

    void fail(String msg);
}
