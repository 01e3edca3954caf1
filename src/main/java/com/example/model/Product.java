/*
 * Product summary with an id, name, cover URL, and price and market price as strings. ActivityMode
 * and ProductMode hold lists of it. Only the id has a setter.
 */
package com.example.model;

public class Product {
    private int id;
    private String name;
    private String cover_url;
    private String price;
    private String market_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getPrice() {
        return price;
    }

    public String getMarket_price() {
        return market_price;
    }
}
