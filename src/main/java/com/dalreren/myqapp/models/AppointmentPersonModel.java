/*
 * Holds one person returned for a department, with every field kept as a string.
 * AppointmentPersonAdapter parses user_id as a long for the item id, so it must hold digits. A
 * null tab_user_image makes the adapter show the bundled picture. It is Serializable, so
 * Serializer can turn it, or a list of them, into bytes.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

public class AppointmentPersonModel implements Serializable
{
    private String user_id;
    private String user_name;
    private String specialization;
    private String tab_user_image;
    private String dept_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getTab_user_image() {
        return tab_user_image;
    }

    public void setTab_user_image(String tab_user_image) {
        this.tab_user_image = tab_user_image;
    }

    public String getDept_id() {
        return dept_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }
}
