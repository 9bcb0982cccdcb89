// Stand-in for the Facebook SDK: the access token of a logged-in Facebook user (its user id).
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
