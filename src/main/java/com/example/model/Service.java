/*
 * Holds one record: a product id and cover image, a title, a refund amount, a total, an order
 * number, a supplier name, a state string, a quantity and a list of Product items. Each value is
 * set and read independently, with no cross-checks.
 */
package com.example.model;

import java.util.List;

public class Service {
    private int product_id;

    private  String cover_url;
    private String name;//售后单标题
    /**
     * refund_price is a boxed Double that may be null, while total is text, so comparing the two
     * needs total parsed and refund_price null-checked.
     */
    private Double refund_price;
    private String total;//总价
    private String emall_order_no;//订单编号 订单id
    private String supplier_name;
    private String workflow_state;//订单状态
    /**
     * The quantity is a String, unlike the int num in Product_info, so it is neither parsed nor
     * range-checked.
     */
    private String num;//数量
    /**
     * The items are Product objects, not Product_info, and the list is shared with whoever set it.
     */
    private List<Product> items;





    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public Double getRefund_price() {
        return refund_price;
    }

    public void setRefund_price(Double refund_price) {
        this.refund_price = refund_price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getEmall_order_no() {
        return emall_order_no;
    }

    public List<Product> getItems() {
        return items;
    }

    public String getNum() {
        return num;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getWorkflow_state() {
        return workflow_state;
    }

    public void setEmall_order_no(String emall_order_no) {
        this.emall_order_no = emall_order_no;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public void setWorkflow_state(String workflow_state) {
        this.workflow_state = workflow_state;
    }
}
