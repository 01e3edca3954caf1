/*
 * Activity entry with an id, name, cover URL, a first flag and its list of Product; it exposes
 * only getters.
 */
package com.example.model;

import java.util.List;

public class ActivityMode {
    private int id;
    private String name;
    private String cover_url;
    private boolean first;
    private List<Product> products;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public boolean getFirst() {
        return first;
    }

    public List<Product> getProducts() {
        return products;
    }
}
