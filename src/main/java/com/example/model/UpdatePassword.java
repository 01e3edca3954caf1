/*
 * Write-only request that pairs an access token with an UpdateUser holding an email.
 */
package com.example.model;

public class UpdatePassword {
    private String access_token;
    private UpdateUser user;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUser(UpdateUser user) {
        this.user = user;
    }
}
