/*
 * Serializable product review holding a product id, cover URL, total rating and text. Only the
 * product id and cover URL can be set. Order_Product holds one of these as its comment.
 */
package com.example.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private int product_id;
    private String cover_url;
    private int total_rating;
    private String content;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getTotal_rating() {
        return total_rating;
    }

    public String getContent() {
        return content;
    }
}
