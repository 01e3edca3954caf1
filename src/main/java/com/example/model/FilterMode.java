/*
 * Serializable filter option with q, id and name strings plus a checked flag; checked is the only
 * field with a setter.
 */
package com.example.model;

import java.io.Serializable;

public class FilterMode implements Serializable {
    private String q;
    private String id;
    private String name;
    private boolean checked;

    public String getQ() {
        return q;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
