/*
 * Holds one country's id and name, both as strings. Being Serializable lets Serializer turn it, or
 * a list of them, into bytes for Bundles and Intents.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

public class CountryListModel implements Serializable
{
    private String country_id;
    private String country_name;

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }
}
