/*
 * Write-only order request holding a pay type, an e-invoice flag, address id, invoice id, ptype id
 * and remark. is_einvoice is a Boolean and stays null unless set, while invoice_id defaults to 0.
 */
package com.example.model;

public class OrderDemo {
    private String pay_type;
    private Boolean is_einvoice;
    private String address_id;
    private int invoice_id;
    private String ptype_id;
    private String remark;

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setIs_einvoice(Boolean is_einvoice) {
        this.is_einvoice = is_einvoice;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setInvoice_id(int invoice_id) {
        this.invoice_id = invoice_id;
    }

    public void setPtype_id(String ptype_id) {
        this.ptype_id = ptype_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
