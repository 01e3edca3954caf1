/*
 * Holds one product category (its id, names, color and two lists of Product_list entries), exposed
 * only through getters with no setters or constructor arguments.
 */
package com.example.model;

import java.util.List;

public class tj_products_list {
    private int category_id;
    private String category_name;
    private String color;
    private String name;
    /**
     * product_list and product_lists are separate fields, each with its own getter.
     */
    private List<Product_list> product_list;
    private List<Product_list> product_lists;

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public List<Product_list> getProduct_list() {
        return product_list;
    }

    public List<Product_list> getProduct_lists() {
        return product_lists;
    }
}
