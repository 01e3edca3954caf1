/*
 * Category entry with an id, name, description and picture URL, exposed only through getters.
 */
package com.example.model;

public class CategoriesBean {
    private int id;
    private String name;
    private String desc;
    private String pic_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic_url() {
        return pic_url;
    }
}
