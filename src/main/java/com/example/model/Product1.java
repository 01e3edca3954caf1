/*
 * Product listing with an id, name, cover URL, string prices, supplier name, yhl and a review
 * count. Here yhl is a string, while in Product_list it is a double. All fields are read-only.
 */
package com.example.model;

public class Product1 {
    private int id;
    private String name;
    private String cover_url;
    private String price;
    private String market_price;
    private String supplier_name;
    private String yhl;
    private int review_num;

    public int getId() {
        return id;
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

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getYhl() {
        return yhl;
    }

    public int getReview_num() {
        return review_num;
    }
}
