/*
 * Serializable invoice record holding AddIncovice's fields plus an id, an invoice title, num,
 * total, a PDF URL and a reverse-invoice flag. Counts and amounts such as num and total are
 * strings. NewOrder carries a list of these.
 */
package com.example.model;

import java.io.Serializable;

public class Invoices implements Serializable {
    private int id;
    private String title;
    private String taxpayer_num;
    private String register_address;
    private String register_phone;
    private String bank_name;
    private String bank_no;
    private String mobile;
    private String email;
    private String content_type;
    private String invoice_type;
    private String invoice_title;
    private String num;
    private String total;
    private String pdf_url;
    private boolean can_create_reverse_invoice;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTaxpayer_num() {
        return taxpayer_num;
    }

    public String getRegister_address() {
        return register_address;
    }

    public String getRegister_phone() {
        return register_phone;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_no() {
        return bank_no;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getInvoice_type() {
        return invoice_type;
    }

    /**
     * This is the only setter, so the invoice type is the one field that can change after the
     * object is filled.
     */
    public void setInvoice_type(String invoice_type) {
        this.invoice_type = invoice_type;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public String getNum() {
        return num;
    }

    public String getTotal() {
        return total;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public boolean getCan_create_reverse_invoice() {
        return can_create_reverse_invoice;
    }
}
