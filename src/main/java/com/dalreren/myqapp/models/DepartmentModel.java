/*
 * Holds one department's id and name together with a provider_id, all as strings. It is
 * Serializable, so Serializer can carry it, or a list of them, as bytes through Bundles and
 * Intents.
 */
package com.dalreren.myqapp.models;

import java.io.Serializable;

public class DepartmentModel implements Serializable
{
    private String provider_id;
    private String dept_id;
    private String department_name;

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getDept_id() {
        return dept_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }
}
