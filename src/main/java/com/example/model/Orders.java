/*
 * Bundles an OrderDemo with an access token and two option flags so they travel together as one
 * object.
 */
package com.example.model;

public class Orders {
    /**
     * An int, not a boolean: the setter accepts any value, and it defaults to 0.
     */
    private int    is_use_budget;
    /**
     * Boxed, so it stays null until set, and unboxing that null throws NullPointerException.
     */
    private Boolean is_einvoice;
    private  String  access_token;


    public int getIs_use_budget() {
        return is_use_budget;
    }

    public Boolean getIs_einvoice() {
        return is_einvoice;
    }

    public void setIs_einvoice(Boolean is_einvoice) {
        this.is_einvoice = is_einvoice;
    }

    public void setIs_use_budget(int is_use_budget) {
        this.is_use_budget = is_use_budget;
    }

    private  OrderDemo order;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public OrderDemo getOrder() {
        return order;
    }

    public void setOrder(OrderDemo order) {
        this.order = order;
    }
}
