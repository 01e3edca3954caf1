/*
 * Wraps the list of Product entries held under data.
 */
package com.example.model;

import java.util.List;

public class ProductMode {
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }
}
