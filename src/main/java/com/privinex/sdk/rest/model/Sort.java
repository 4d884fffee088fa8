/*
 * FiltersActivity builds these from two parallel string arrays and passes them as JSON.
 */
package com.privinex.sdk.rest.model;

/**
 * A sort order of the offer list: the name shown to the user and the value sent as sort_by.
 */
public class Sort {
    public String name;
    public String value;

    public Sort(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
