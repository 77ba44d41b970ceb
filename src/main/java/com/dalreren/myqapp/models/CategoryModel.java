/*
 * Holds one category as three strings. It is Serializable because CategoryFragment receives the
 * whole list as Serializer bytes, then takes each tapped item back out of the grid and passes it
 * to its listener.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

public class CategoryModel implements Serializable
{
    private String category_id;
    private String category_name;
    private String category_image;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }
}
