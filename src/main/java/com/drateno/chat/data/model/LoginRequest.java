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
    private String status;
    private int userType;
    private int organizationId;
    private String sessionId;
    private UserDetails userDetails = new UserDetails();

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getUserType() {
        return userType;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }
}
