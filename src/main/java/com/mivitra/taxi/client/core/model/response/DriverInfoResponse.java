/*
 * Holds a driver's name, avatar, phone, plate number and vehicle id as plain strings, with getters
 * and no setters.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class DriverInfoResponse implements Serializable {

    public String firstName;
    public String lastName;
    public String avatar;
    public String phone;
    public String plateNumber;
    /**
     * Stored as a String, not a boolean, so callers must compare or parse its text.
     */
    public String liked;
    public String vhcId;

    public String getAvatar() {
        return avatar;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLiked() {
        return liked;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getVhcId() {
        return vhcId;
    }
}
