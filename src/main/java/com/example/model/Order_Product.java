/*
 * Serializable order line holding an item id and product id, name, cover URL, a float price, a
 * count, an is_customer flag and an optional Comment. Only is_customer has a setter. OrdersDemo
 * holds these in both of its item lists.
 */
package com.example.model;

import java.io.Serializable;

public class Order_Product implements Serializable {
    private int id;
    private int product_id;
    private String name;
    private String cover_url;
    private float price;
    private int num;
    private boolean is_customer;
    private Comment comment;

    public int getId() {
        return id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public float getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public boolean getIs_customer() {
        return is_customer;
    }

    public void setIs_customer(boolean is_customer) {
        this.is_customer = is_customer;
    }

    public Comment getComment() {
        return comment;
    }
}
