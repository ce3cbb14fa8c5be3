/*
 * Mutable account record whose private field names become the JSON keys when objToStr serialises
 * it with a default Gson. Null fields are left out of that JSON, while the int age always appears,
 * as 0 when unset. Fields without setters, such as uid, registTime and showProtocol, get values
 * only from a deserialiser that writes private fields. Several fields have setters only and are
 * written for outgoing JSON without being read back here.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * Account data: sent to the sign-in service as JSON and kept for the logged-in user.
 */
public class UserBean {
    private String username;
    private String userpwd;
    private String sid;
    private String uid;
    private String token;
    private String timestamp;
    private String isFast;
    private String realNameAuth;
    private String adult;
    /**
     * An int, so it starts at 0 and is always serialised. Unlike the String fields, it has no
     * unset state.
     */
    private int age;
    private String status;
    private String bind;
    private String game;
    private String channelNo;
    private String media;
    private String url;
    private String key;
    private String serial;
    private String phoneModel;
    private String os;
    private String versionCode;
    private String versionName;
    private String imei;
    private String cookie;
    private String pwd;
    private String message;
    private String loginType;
    private String checkStr;
    /**
     * A boxed Long, so it can be null and is then left out of the JSON.
     */
    private Long usableTime;
    private String phoneNum;
    private String registTime;
    private String showProtocol;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUserpwd() { return userpwd; }
    public void setUserpwd(String userpwd) { this.userpwd = userpwd; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    /**
     * uid has a getter but no setter, so only deserialisation fills it.
     */
    public String getUid() { return uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getIsFast() { return isFast; }
    public void setIsFast(String isFast) { this.isFast = isFast; }
    public String getRealNameAuth() { return realNameAuth; }
    public void setRealNameAuth(String realNameAuth) { this.realNameAuth = realNameAuth; }
    public String getAdult() { return adult; }
    public void setAdult(String adult) { this.adult = adult; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBind() { return bind; }
    public void setBind(String bind) { this.bind = bind; }
    public String getGame() { return game; }
    public void setGame(String game) { this.game = game; }
    public String getChannelNo() { return channelNo; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    /**
     * media, key, serial, phoneModel, os, versionCode, versionName and imei have setters only.
     * They are set to go out in the JSON and are not read back through this class.
     */
    public void setMedia(String media) { this.media = media; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setKey(String key) { this.key = key; }
    public void setSerial(String serial) { this.serial = serial; }
    public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
    public void setOs(String os) { this.os = os; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public void setImei(String imei) { this.imei = imei; }
    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getCheckStr() { return checkStr; }
    public void setCheckStr(String checkStr) { this.checkStr = checkStr; }
    public Long getUsableTime() { return usableTime; }
    public void setUsableTime(Long usableTime) { this.usableTime = usableTime; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    /**
     * registTime and showProtocol are read-only here and arrive only through deserialisation.
     */
    public String getRegistTime() { return registTime; }
    public String getShowProtocol() { return showProtocol; }

    /**
     * Builds a new Gson on each call. For example, a bean with only username a set yields an
     * object holding username a and age 0.
     */
    public String objToStr() {
        return new Gson().toJson(this);
    }

    /**
     * Delegates to objToStr, so string concatenation and log lines show the full JSON of every
     * non-null field.
     */
    @Override
    public String toString() {
        return objToStr();
    }
}
