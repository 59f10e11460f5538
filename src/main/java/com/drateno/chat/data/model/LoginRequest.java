/*
 * Credentials go out through the three setters; the answer's fields are read through getters, and
 * only status and sessionId can be changed afterwards. WACApplication stores the whole object as
 * JSON and parses it back on start.
 */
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
    private long distanceTravelled;
    private String tripShareLink;
    private boolean locationServicesEnabled;
    private boolean mediaAllowed;
    /**
     * Initialised here, so it stays non-null when a parsed answer omits the key; an explicit JSON
     * null would still replace it.
     */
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

    /**
     * Changes only the object in memory; the stored current user changes once
     * WACApplication.setCurrentUser is called with it again.
     */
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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /* Metres travelled on the last trip. */
    public long getDistanceTravelled() {
        return distanceTravelled;
    }

    public String getTripShareLink() {
        return tripShareLink;
    }

    /* Whether the administrator lets this user share location, trips and attendance. */
    public boolean isLocationServicesEnabled() {
        return locationServicesEnabled;
    }

    public boolean isMediaAllowed() {
        return mediaAllowed;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }
}
