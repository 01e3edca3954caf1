/*
 * Holds one customer review as read-only fields: author name, text, an integer rating and a
 * creation time kept as a string.
 */
package com.example.model;

public class customer_review {
    private String username;
    private String content;
    private int total_rating;
    private String created_at;

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public int getTotal_rating() {
        return total_rating;
    }

    public String getCreated_at() {
        return created_at;
    }
}
