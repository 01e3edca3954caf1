/*
 * Read-only order record. It holds the number, workflow state and state, and two Order_Product
 * lists. Money fields (order_total, total, freight) are all strings. It also carries the payment
 * type and an sfpay URL, the invoice id, title and type, delivery info, remark and creation time.
 * An is_customer flag and three flags about showing or applying invoices round it out.
 */
package com.example.model;

import java.util.List;

public class OrdersDemo {
    private String num;
    private String workflow_state;
    /**
     * items and order_items share a type but are separate fields; each keeps only the data put
     * into it.
     */
    private List<Order_Product> items;
    private String state;
    private List<Order_Product> order_items;
    private String order_total;
    private String total;
    private String freight;
    private String pay_type;
    private String sfpay_url;
    /**
     * invoice_id is an int, so an absent value reads as 0 rather than null.
     */
    private int invoice_id;
    private String invoice_title;
    private String invoice_type;
    private String deliver_info;
    private String remark;
    private String created_at;
    private boolean is_customer;
    /**
     * These three flags are primitive booleans, so an unset flag reads as false.
     */
    private boolean can_show_zengzhi_invoice;
    private boolean can_apply_sf_einvoice;
    private boolean can_show_sf_einvoice;

    public String getNum() {
        return num;
    }

    public String getWorkflow_state() {
        return workflow_state;
    }

    public List<Order_Product> getItems() {
        return items;
    }

    public String getState() {
        return state;
    }

    public List<Order_Product> getOrder_items() {
        return order_items;
    }

    public String getOrder_total() {
        return order_total;
    }

    public String getTotal() {
        return total;
    }

    public String getFreight() {
        return freight;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getSfpay_url() {
        return sfpay_url;
    }

    public int getInvoice_id() {
        return invoice_id;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public String getInvoice_type() {
        return invoice_type;
    }

    public String getDeliver_info() {
        return deliver_info;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreated_at() {
        return created_at;
    }

    public boolean getIs_customer() {
        return is_customer;
    }

    public boolean getCan_show_zengzhi_invoice() {
        return can_show_zengzhi_invoice;
    }

    public boolean getCan_apply_sf_einvoice() {
        return can_apply_sf_einvoice;
    }

    public boolean getCan_show_sf_einvoice() {
        return can_show_sf_einvoice;
    }
}
