/*
 * Represents one of the user's appointments as shown to them: vendor and department names, queue
 * number, booked date, time, check-in time, status and the checked, visited and cancelled flags,
 * along with the user, department slot and booked slot ids. Every value is a String with a plain
 * getter and setter, so flags and numbers are left for callers to interpret.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

/**
 * Serializable allows Java object serialization of an appointment; fields start as null and
 * setters store values unchanged.
 */
public class MyAppointmentModel implements Serializable
{
    /**
     * Twelve String fields share one declaration; the is_ fields hold flags as text rather than
     * booleans, so any test on them must compare strings.
     */
    private String tab_user_id,dept_slot_id,vendor_name,department_name,booked_slot_date,check_in_time,queue_no,booked_slot_time,status,is_checked,is_visited,is_cancel;
    private String booked_slot_id;
    public String getBooked_slot_id() {
        return booked_slot_id;
    }

    public void setBooked_slot_id(String booked_slot_id) {
        this.booked_slot_id = booked_slot_id;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    /**
     * The queue number is text, so it must be parsed before any numeric ordering or arithmetic.
     */
    public String getQueue_no() {
        return queue_no;
    }

    public void setQueue_no(String queue_no) {
        this.queue_no = queue_no;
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

    public String getIs_checked() {
        return is_checked;
    }

    public void setIs_checked(String is_checked) {
        this.is_checked = is_checked;
    }

    public String getIs_visited() {
        return is_visited;
    }

    public void setIs_visited(String is_visited) {
        this.is_visited = is_visited;
    }

    public String getIs_cancel() {
        return is_cancel;
    }

    public void setIs_cancel(String is_cancel) {
        this.is_cancel = is_cancel;
    }

    public String getDept_slot_id() {
        return dept_slot_id;
    }

    public void setDept_slot_id(String dept_slot_id) {
        this.dept_slot_id = dept_slot_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTab_user_id() {
        return tab_user_id;
    }

    public void setTab_user_id(String tab_user_id) {
        this.tab_user_id = tab_user_id;
    }
}
