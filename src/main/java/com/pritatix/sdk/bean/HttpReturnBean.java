/*
 * Read-only holder of a reply's sid and bind strings.
 */
package com.pritatix.sdk.bean;

public class HttpReturnBean {
    private String sid;
    private String bind;

    public String getSid() { return sid; }
    public String getBind() { return bind; }
}
