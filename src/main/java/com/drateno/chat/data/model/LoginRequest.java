package com.drateno.chat.data.model;

/**
 * The login body, and the logged-in user the server answers with.
 */
public class LoginRequest {

    private String userName;
    private String password;
    private String loginType;

    private int userId;
    private String name;
    private String sessionId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getSessionId() {
        return sessionId;
    }
}
