/*
 * Holds one provider listed under a category, with every field kept as text. That includes
 * is_favourite and rating, which look like a flag and a number, so any code that compares, sorts
 * or tests them must parse them first. It is Serializable so Serializer can carry it, or a list of
 * them, as bytes.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

public class ProviderModel implements Serializable
{
    private String category_id;
    private String vendor_id;
    private String vendor_name;
    private String email;
    private String mobile;
    private String vendor_image;
    /**
     * Stored as received, as a string. Nothing in this class turns it into a boolean.
     */
    private String is_favourite;
    private String rating;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVendor_image() {
        return vendor_image;
    }

    public void setVendor_image(String vendor_image) {
        this.vendor_image = vendor_image;
    }

    public String getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(String is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
