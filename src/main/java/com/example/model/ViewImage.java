/*
 * Image entry with an id, name, image URL and href; the Integer id may be null. ImageLb holds a
 * list of these.
 */
package com.example.model;

public class ViewImage {
    private Integer id;
    private String name;
    private String image_url;
    private String image_href;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_href() {
        return image_href;
    }
}
