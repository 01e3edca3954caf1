/*
 * Write-only holder for a single email field.
 */
package com.example.model;

public class UpdateUser {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
