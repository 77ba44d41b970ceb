/*
 * Describes one bookable time slot for a department: its date, time, availability, status, slot id
 * and the user it belongs to, all stored as Strings behind getter and setter pairs with no
 * validation.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

/**
 * Implements Serializable so slots can be passed as Java serialized objects; any unset field reads
 * back as null.
 */
public class BooktimeModel implements Serializable
{
    private String department_id;
    private String booking_date;
    private String booking_time;
    /**
     * Availability and the slot status below are free-form Strings; this class neither interprets
     * nor compares them, leaving that to callers.
     */
    private String booking_availability;
    private String booktime_id;
    private String slot_status;
    private String tab_user_id;

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public String getBooking_time() {
        return booking_time;
    }

    public void setBooking_time(String booking_time) {
        this.booking_time = booking_time;
    }

    public String getBooking_availability() {
        return booking_availability;
    }

    public void setBooking_availability(String booking_availability) {
        this.booking_availability = booking_availability;
    }

    public String getBooktime_id() {
        return booktime_id;
    }

    public void setBooktime_id(String booktime_id) {
        this.booktime_id = booktime_id;
    }

    public String getSlot_status() {
        return slot_status;
    }

    public void setSlot_status(String slot_status) {
        this.slot_status = slot_status;
    }

    public String getTab_user_id() {
        return tab_user_id;
    }

    public void setTab_user_id(String tab_user_id) {
        this.tab_user_id = tab_user_id;
    }
}
