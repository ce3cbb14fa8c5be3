/*
 * Read-only holder of an amount string and a message string.
 */
package com.pritatix.sdk.bean;

public class PayLoginBean {
    private String amount;
    private String msg;

    public String getAmount() { return amount; }
    public String getMsg() { return msg; }
}
