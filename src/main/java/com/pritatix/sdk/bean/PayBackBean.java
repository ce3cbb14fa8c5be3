/*
 * Collects a payment result's status, order number, amount, currency and message through setters.
 * objToStr serialises it with a new default Gson, so the field names become the JSON keys and
 * unset fields are left out.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

public class PayBackBean {
    private String status;
    private String pritatixNo;
    private String money;
    private String currency;
    private String resultMsg;

    public void setStatus(String status) { this.status = status; }
    public void setPritatixNo(String pritatixNo) { this.pritatixNo = pritatixNo; }
    public void setMoney(String money) { this.money = money; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }

    public String objToStr() {
        return new Gson().toJson(this);
    }
}
