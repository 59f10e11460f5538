/*
 * Phone verification answer: a client key and the inviting organisations.
 */
package com.drateno.chat.data.model;

import java.util.ArrayList;
import java.util.List;

public class MobileVerification {

    private String clientKey;
    /**
     * Starts empty, so getInvitations is not null when the answer has no invitations key.
     */
    private ArrayList<OrgInvitation> invitations = new ArrayList<>();

    public String getClientKey() {
        return clientKey;
    }

    public List<OrgInvitation> getInvitations() {
        return invitations;
    }
}
