/*
 * Carries four FilterMode lists (catalogs, emalls, brands and price) as one Serializable filter
 * set, and each list is stored and returned by reference.
 */
package com.example.model;

import java.io.Serializable;
import java.util.List;

/**
 * Because this is Serializable, FilterMode and the List implementations in use must be
 * serializable too, or serialization throws NotSerializableException.
 */
public class SaleAttributeVo implements Serializable {


    private List<FilterMode> catalogs;

    private List<FilterMode> emalls;

    private List<FilterMode> brands;

    private List<FilterMode> price;

    public List<FilterMode> getBrands() {
        return brands;
    }

    public void setBrands(List<FilterMode> brands) {
        this.brands = brands;
    }

    public List<FilterMode> getCatalogs() {
        return catalogs;
    }

    public List<FilterMode> getEmalls() {
        return emalls;
    }

    public List<FilterMode> getPrice() {
        return price;
    }

    public void setCatalogs(List<FilterMode> catalogs) {
        this.catalogs = catalogs;
    }

    public void setEmalls(List<FilterMode> emalls) {
        this.emalls = emalls;
    }

    public void setPrice(List<FilterMode> price) {
        this.price = price;
    }



}
