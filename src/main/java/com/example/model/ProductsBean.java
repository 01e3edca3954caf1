/*
 * Category node with an id, category id, name, ancestry string and ancestry depth. GridViewAdapter
 * shows its name and uses its id as a cell's view id.
 */
package com.example.model;

public class ProductsBean {
    private int id;
    private int category_id;
    private String name;
    private String ancestry;
    private int ancestry_depth;

    public int getId() {
        return id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public String getAncestry() {
        return ancestry;
    }

    public int getAncestry_depth() {
        return ancestry_depth;
    }
}
