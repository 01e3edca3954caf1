/*
 * Wraps the list of ViewImage entries held under data.
 */
package com.example.model;

import java.util.List;

public class ImageLb {
    private List<ViewImage> data;

    public List<ViewImage> getData() {
        return data;
    }
}
