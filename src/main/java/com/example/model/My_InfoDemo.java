/*
 * Holds an area id and name alongside nine counters, each stored as an independent field with a
 * plain getter and setter. Nothing here ties the counters together: no method sums, checks or
 * resets them, so each must be filled separately. The eight int counters default to 0 when unset,
 * while invoice_num is a String and defaults to null, so code reading it must handle a missing
 * value differently from the rest.
 */
package com.example.model;

public class My_InfoDemo {
    private String area_id;
    private String area_name;

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    private int order_wait_num; //待确认
    private int order_finish_num; //已完成
    private int mark_num; //收藏
    private int purchase_demand_num; //采购需求
    /**
     * Unlike the neighbouring counters this one is a String, so it keeps whatever text was
     * supplied and is null rather than 0 when never set.
     */
    private String invoice_num; //发票领取
    private int order_wait_pay_num;//待付款
    private int order_paid_num;//已付款
    private int order_review_num;//待出库
    /**
     * The field and its accessors use the spelling orde_returning_num, and any mapping by name
     * must match it exactly.
     */
    private int orde_returning_num;//申请退货

    public int getOrder_wait_num() {
        return order_wait_num;
    }

    public void setOrder_wait_num(int order_wait_num) {
        this.order_wait_num = order_wait_num;
    }

    public int getOrder_finish_num() {
        return order_finish_num;
    }

    public void setOrder_finish_num(int order_finish_num) {
        this.order_finish_num = order_finish_num;
    }

    public int getMark_num() {
        return mark_num;
    }

    public void setMark_num(int mark_num) {
        this.mark_num = mark_num;
    }

    public int getPurchase_demand_num() {
        return purchase_demand_num;
    }

    public void setPurchase_demand_num(int purchase_demand_num) {
        this.purchase_demand_num = purchase_demand_num;
    }

    public String getInvoice_num() {
        return invoice_num;
    }

    public void setInvoice_num(String invoice_num) {
        this.invoice_num = invoice_num;
    }

    public int getOrder_wait_pay_num() {
        return order_wait_pay_num;
    }

    public void setOrder_wait_pay_num(int order_wait_pay_num) {
        this.order_wait_pay_num = order_wait_pay_num;
    }

    public int getOrder_paid_num() {
        return order_paid_num;
    }

    public void setOrder_paid_num(int order_paid_num) {
        this.order_paid_num = order_paid_num;
    }

    public int getOrder_review_num() {
        return order_review_num;
    }

    public void setOrder_review_num(int order_review_num) {
        this.order_review_num = order_review_num;
    }

    public int getOrde_returning_num() {
        return orde_returning_num;
    }

    public void setOrde_returning_num(int orde_returning_num) {
        this.orde_returning_num = orde_returning_num;
    }
}
