/*
 * FiltersActivity builds these and passes them between screens as Gson JSON. categoryId stays null
 * for All and Featured.
 */
package com.privinex.sdk.rest.model;

/**
 * An offer category: the name shown to the user and the id sent as category_id. The "all" and
 * "featured" categories have no id.
 */
public class Category {
    public String categoryName;
    public String categoryId;

    public Category(String categoryName) {
        this.categoryName = categoryName;
    }
}
