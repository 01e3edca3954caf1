/*
 * Write-only request that pairs an access token with a Purchase_demand, the same shape
 * PostIncovice uses for invoices.
 */
package com.example.model;

public class PostWish {
    private String access_token;
    private Purchase_demand purchase_demand;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPurchase_demand(Purchase_demand purchase_demand) {
        this.purchase_demand = purchase_demand;
    }
}
