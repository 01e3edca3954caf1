/*
 * Payment method with an id and a name; NewOrder lists these.
 */
package com.example.model;

public class Payments {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
