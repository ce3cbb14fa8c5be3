/*
 * Holds the four reply fields as strings. Only setData allows the data field to be replaced after
 * the reply is read.
 */
package com.pritatix.sdk.bean;

/**
 * Reply of the sign-in and account services: {status, type, message, data}.
 */
public class BaseBean {
    private String status;
    private String type;
    private String message;
    private String data;

    public String getStatus() { return status; }
    public String getType() { return type; }
    public String getMessage() { return message; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
