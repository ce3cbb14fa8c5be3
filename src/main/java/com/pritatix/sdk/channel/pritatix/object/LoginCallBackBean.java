/*
 * Carries the account result for login, logout or quit and turns it into JSON with Gson. Callers
 * fill the string fields through the setters, then objToStr serializes the whole object. There are
 * no getters, so the JSON string is the only way the values leave this class.
 */
package com.pritatix.sdk.channel.pritatix.object;

import com.google.gson.Gson;

/**
 * Login, logout and quit payload handed to the game.
 */
public class LoginCallBackBean {
    /**
     * Field names are the JSON keys Gson writes, so renaming a field changes what the receiver
     * sees.
     */
    private String userId;
    private String channelNo;
    private String game;
    private String userName;
    private String status;
    private String memo;
    private String statusCode;
    private String bind;
    private String token;
    private String auth;
    private String age;
    private String registTime;
    private String isGuest;

    public void setUserId(String userId) { this.userId = userId; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    public void setGame(String game) { this.game = game; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setStatus(String status) { this.status = status; }
    public void setMemo(String memo) { this.memo = memo; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public void setBind(String bind) { this.bind = bind; }
    public void setToken(String token) { this.token = token; }
    public void setAuth(String auth) { this.auth = auth; }
    public void setAge(String age) { this.age = age; }
    public void setRegistTime(String registTime) { this.registTime = registTime; }
    public void setIsGuest(String isGuest) { this.isGuest = isGuest; }

    public String objToStr() {
        // Uses a new Gson with default settings on each call, so unset (null) fields are left out;
        // for example, setting only userId 7 and status 1 gives {"userId":"7","status":"1"}.
        return new Gson().toJson(this);
    }
}
