/*
 * Assembles a product-detail view from a Product, its Product_info, a list of customer_review
 * entries, the supplier's name and phone, a URL string and a mark flag. Each part is set and read
 * independently, with no validation.
 */
package com.example.model;

import java.util.List;

/**
 * 产品详情
 */
public class ProductModel {
    /**
     * The Product and the Product_info are separate references, and nothing here checks that they
     * describe the same item.
     */
    private Product    product;

    private Product_info product_info;

    private  List<customer_review> customer_review;

    private String supplier_name;

    private String supplier_tel;

    private String emall_url ;
   /**
    * Boxed Boolean, so null means unset and differs from false; unboxing it without a check throws
    * NullPointerException.
    */
   private  Boolean is_mark;

    public Boolean getIs_mark() {
        return is_mark;
    }

    public void setIs_mark(Boolean is_mark) {
        this.is_mark = is_mark;
    }

    public String getEmall_url() {
        return emall_url;
    }

    public void setEmall_url(String emall_url) {
        this.emall_url = emall_url;
    }

    public String getSupplier_tel() {
        return supplier_tel;
    }

    public void setSupplier_tel(String supplier_tel) {
        this.supplier_tel = supplier_tel;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public List<customer_review> getCustomer_review() {
        return customer_review;
    }

    public void setCustomer_review(List<customer_review> customer_review) {
        this.customer_review = customer_review;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct_info(Product_info product_info) {
        this.product_info = product_info;
    }

    public Product_info getProduct_info() {
        return product_info;
    }
}
