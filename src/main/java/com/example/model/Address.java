/*
 * Address with an id, area id, consignee name, mobile and street; NewOrder carries a list of them.
 * Every field except id has a setter.
 */
package com.example.model;

public class Address {
    private int id;
    private int area_id;
    private String consignee_name;
    private String mobile;
    private String street;

    public int getId() {
        return id;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getConsignee_name() {
        return consignee_name;
    }

    public void setConsignee_name(String consignee_name) {
        this.consignee_name = consignee_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
