/*
 * Holds only a real name, read through its getter.
 */
package com.example.model;

public class Person {
    private String real_name;

    public String getReal_name() {
        return real_name;
    }
}
