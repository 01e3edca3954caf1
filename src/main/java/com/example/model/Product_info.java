/*
 * Describes one product entry with identifiers, pricing, descriptive text, images, payment options
 * and timestamps. It is also recursive: products and supplier_items both hold further Product_info
 * objects, so one instance can be the root of a tree. Accessors are plain field reads and writes
 * with no copying, so any list handed in or out is shared with the caller. Most values, including
 * price, weight, discount and both dates, are kept as strings exactly as supplied and are never
 * parsed here.
 */
package com.example.model;

import java.util.List;

public class Product_info {

    /**
     * param is public, so it can be read and written directly as well as through getParam and
     * setParam, bypassing the accessors.
     */
    public String param;
    private String  emall_catagory;
    private  String  primary_param;


    private  List<Payments> payments;

    /**
     * Bundle entries are themselves Product_info objects and may carry their own products list, so
     * code walking them must handle nesting and null lists.
     */
    private List<Product_info> products;//套餐
    private  String  index_week;
    private  String  index_quarter;
    private  String  emall_name;
    private  String  code;
    private  String  cover_url;
    /**
     * Primitive int, so an unset quantity reads as 0 rather than null; the setter accepts any
     * value, including negatives.
     */
    private  int   num;
    /**
     * Boxed Boolean: null when unset, and unboxing that null throws NullPointerException.
     */
    private  Boolean  is_customer;

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public List<Product_info> getSupplier_items() {
        return supplier_items;
    }

    public void setSupplier_items(List<Product_info> supplier_items) {
        this.supplier_items = supplier_items;
    }

    private String supplier_name;
    /**
     * Together with supplier_name, this mirrors the supplier_name and supplier_items pair in
     * DSModel.
     */
    private List<Product_info> supplier_items;//供应商商品
    public List<Product_info> getProducts() {
        return products;
    }

    public void setProducts(List<Product_info> products) {
        this.products = products;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmall_name() {
        return emall_name;
    }

    public void setEmall_name(String emall_name) {
        this.emall_name = emall_name;
    }

    public List<Payments> getPayments() {
        return payments;
    }

    public void setPayments(List<Payments> payments) {
        this.payments = payments;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getNum() {
        return num;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Held as a String like price, so it is neither parsed nor checked against price here.
     */
    private String discount;
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Primitive int, so 0 cannot be told apart from an order id that was never set.
     */
    private int order_id;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getIndex_week() {
        return index_week;
    }

    public void setIndex_week(String index_week) {
        this.index_week = index_week;
    }

    public String getIndex_quarter() {
        return index_quarter;
    }

    public void setIndex_quarter(String index_quarter) {
        this.index_quarter = index_quarter;
    }

    public Boolean getIs_customer() {
        return is_customer;
    }

    public void setIs_customer(Boolean is_customer) {
        this.is_customer = is_customer;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    private String  sku;
    /**
     * The price is stored as text exactly as supplied, so the caller must parse it before any
     * arithmetic, and parsing fails on non-numeric content.
     */
    private String price;
    private String name;
    /**
     * id and product_id are separate ints that both default to 0, and nothing here links or checks
     * one against the other.
     */
    private int   id;

    private int  product_id;

    private  String  weight;
    private  String  upc;

    private  String  introduction;
    private  String  product_area;
    /**
     * The image URL list is stored by reference, so changes the caller makes after setImages_url
     * show up here too.
     */
    private  List<String> images_url;
    private  String  sale_unit;

    /**
     * Timestamps are kept as strings in whatever format arrives, and nothing here parses or orders
     * them.
     */
    private  String  created_at;
    private  String  updated_at;

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getUpc() {
        return upc;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setProduct_area(String product_area) {
        this.product_area = product_area;
    }

    public String getProduct_area() {
        return product_area;
    }

    public void setImages_url(List<String> images_url) {
        this.images_url = images_url;
    }

    public List<String> getImages_url() {
        return images_url;
    }

    public void setSale_unit(String sale_unit) {
        this.sale_unit = sale_unit;
    }

    public String getSale_unit() {
        return sale_unit;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }



    public void setEmall_catagory(String emall_catagory) {
        this.emall_catagory = emall_catagory;
    }

    public String getEmall_catagory() {
        return emall_catagory;
    }

    public void setPrimary_param(String primary_param) {
        this.primary_param = primary_param;
    }

    public String getPrimary_param() {
        return primary_param;
    }
}
