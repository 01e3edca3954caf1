/*
 * Groups a supplier's shopping items under the supplier name together with an image string and a
 * ready flag, and stores the item list by reference.
 */
package com.example.model;

import java.util.List;

public class ShoppingAll {
    private String supplier_name;
    private String emall_img;
    /**
     * Boxed Boolean, so null is possible and differs from false; unboxing it unchecked throws
     * NullPointerException.
     */
    private Boolean ready;
    private List<ShoopingItem> items;

    public String getEmall_img() {
        return emall_img;
    }

    public void setEmall_img(String emall_img) {
        this.emall_img = emall_img;
    }

    public Boolean getReady() {
        return ready;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public List<ShoopingItem> getItems() {
        return items;
    }

    public void setItems(List<ShoopingItem> items) {
        this.items = items;
    }
}
