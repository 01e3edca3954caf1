/*
 * Groups a supplier name with its list of Product_info items; the setters store references as
 * given, without checks.
 */
package com.example.model;

import java.util.List;

public class DSModel {
    private  String  supplier_name;

    private List<Product_info> supplier_items;

    /**
     * The accessor pair is named Supplie_name, so JavaBeans-based mapping sees that property name
     * rather than the field's name.
     */
    public String getSupplie_name() {
        return supplier_name;
    }

    public void setSupplie_name(String supplie_name) {
        this.supplier_name = supplie_name;
    }

    public List<Product_info> getSupplier_items() {
        return supplier_items;
    }

    public void setSupplier_items(List<Product_info> supplier_items) {
        this.supplier_items = supplier_items;
    }
}
