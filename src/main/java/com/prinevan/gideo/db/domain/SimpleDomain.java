package com.prinevan.gideo.db.domain;

/**
 * A key and its value, as shown in a details list
 */
public class SimpleDomain {

    private String key;
    private String value;

    public SimpleDomain(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
