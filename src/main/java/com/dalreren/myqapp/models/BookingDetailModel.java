/*
 * Holds the details of one booked slot: the booking user, department, slot id, date, time and
 * check-in time, each kept as a String with a plain getter and setter pair.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

/**
 * Serializable lets instances be written with Java object serialization; each field is null until
 * its setter is called, and no value is checked or parsed.
 */
public class BookingDetailModel implements Serializable
{
    /**
     * Two fields share one declaration; both are Strings like the rest, so ids are not turned into
     * numbers here.
     */
    private String tabuser_id,department_id;
    private String booked_slot_id;
    private String booked_slot_date;
    private String booked_slot_time;
    private String check_in_time;

    public String getBooked_slot_id() {
        return booked_slot_id;
    }

    public void setBooked_slot_id(String booked_slot_id) {
        this.booked_slot_id = booked_slot_id;
    }

    public String getBooked_slot_date() {
        return booked_slot_date;
    }

    public void setBooked_slot_date(String booked_slot_date) {
        this.booked_slot_date = booked_slot_date;
    }

    public String getBooked_slot_time() {
        return booked_slot_time;
    }

    public void setBooked_slot_time(String booked_slot_time) {
        this.booked_slot_time = booked_slot_time;
    }

    public String getCheck_in_time() {
        return check_in_time;
    }

    public void setCheck_in_time(String check_in_time) {
        this.check_in_time = check_in_time;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getTabuser_id() {
        return tabuser_id;
    }

    public void setTabuser_id(String tabuser_id) {
        this.tabuser_id = tabuser_id;
    }
}
