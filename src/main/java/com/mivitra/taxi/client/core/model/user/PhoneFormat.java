package com.mivitra.taxi.client.core.model.user;

import java.io.Serializable;

/**
 * A passenger's phone: the country calling code, the national number and the full number.
 */
public class PhoneFormat implements Serializable {

    public String country;
    public String number;
    public String full;

    public PhoneFormat(String country, String number, String full) {
        this.country = country;
        this.number = number;
        this.full = full;
    }

    public String getCountry() {
        return country;
    }

    public String getNumber() {
        return number;
    }

    public String getFull() {
        return full;
    }
}
