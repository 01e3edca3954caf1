/*
 * Data for placing an order: lists of Address, Invoices, Product_info items and Payments, plus an
 * address id, an invocice id and the totals. Total, total_market and save_price are strings, while
 * freight is a Double that may be null. All fields are read-only.
 */
package com.example.model;

import java.util.List;

public class NewOrder {
    private List<Address> address;
    private List<Invoices> invoices;
    private List<Product_info> emall_items;
    private List<Payments> payments;
    private String address_id;
    private int invocice_id;
    private String total;
    private String total_market;
    private String save_price;
    private Double freight;

    public List<Address> getAddress() {
        return address;
    }

    public List<Invoices> getInvoices() {
        return invoices;
    }

    public List<Product_info> getEmall_items() {
        return emall_items;
    }

    public List<Payments> getPayments() {
        return payments;
    }

    public String getAddress_id() {
        return address_id;
    }

    public int getInvocice_id() {
        return invocice_id;
    }

    public String getTotal() {
        return total;
    }

    public String getTotal_market() {
        return total_market;
    }

    public String getSave_price() {
        return save_price;
    }

    public Double getFreight() {
        return freight;
    }
}
