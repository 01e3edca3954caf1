/*
 * Serializable tracking entry with content, operator and oprate_time, all strings and read-only.
 */
package com.example.model;

import java.io.Serializable;

public class TrackMode implements Serializable {
    private String content;
    private String operator;
    private String oprate_time;

    public String getContent() {
        return content;
    }

    public String getOperator() {
        return operator;
    }

    public String getOprate_time() {
        return oprate_time;
    }
}
