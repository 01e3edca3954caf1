/*
 * Supplier with a name, image, supplier code and activity id. activity_id is an Integer, so it can
 * be null, and only the supplier code has a setter.
 */
package com.example.model;

public class Supplier {
    private String name;
    private String img;
    private String supplier_code;
    private Integer activity_id;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getSupplier_code() {
        return supplier_code;
    }

    public void setSupplier_code(String supplier_code) {
        this.supplier_code = supplier_code;
    }

    public Integer getActivity_id() {
        return activity_id;
    }
}
