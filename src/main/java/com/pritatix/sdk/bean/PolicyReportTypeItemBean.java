/*
 * Both fields are set by the constructor, and nothing in the class changes or returns them
 * afterwards.
 */
package com.pritatix.sdk.bean;

/**
 * One policy document in a policy report: its type (0 privacy, 2 user agreement, 5 permission
 * annex) and the md5 of the version the user saw.
 */
public class PolicyReportTypeItemBean {
    private int type;
    private String md5;

    public PolicyReportTypeItemBean(int type, String md5) {
        this.type = type;
        this.md5 = md5;
    }
}
