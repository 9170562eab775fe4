/*
 * Keeps the passenger's account as public fields with getter and setter pairs, so Gson and the
 * store can fill and read it alike. The phone, the cards, two saved addresses and the fleet's
 * details hang off it as nested objects. The only behaviour is in getCredits, which creates the
 * card list on first read, so callers never need a null check before adding to it.
 */
package com.mivitra.taxi.client.core.model.user;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The passenger's account as the server sends it (register "info", getUserInfo, editProfile) and as
 * the store keeps it.
 */
public class UserInfo implements Serializable {

    public String userId;
    public String firstName;
    public String lastName;
    public String email;
    public String avatar;
    public String deviceToken;
    public String fleetId;
    /**
     * An int that stays 0 when the server omits it.
     */
    public int tips;
    public boolean editedProfile;
    /**
     * Gson reads this field under the name phone, while its accessors are named getPhoneFormat and
     * setPhoneFormat.
     */
    public PhoneFormat phone;
    public List<CreditCard> credits;
    /**
     * homeAddress and frequentAddress have getters only, and the home getter is named
     * getHomeAddressModel.
     */
    public BookingLocation homeAddress;
    public BookingLocation frequentAddress;
    public FleetInfo fleetInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public boolean isEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(boolean editedProfile) {
        this.editedProfile = editedProfile;
    }

    public PhoneFormat getPhoneFormat() {
        return phone;
    }

    public void setPhoneFormat(PhoneFormat phone) {
        this.phone = phone;
    }

    /**
     * Never null: the store appends the fleet's cash, direct billing and prepaid entries to it.
     */
    public List<CreditCard> getCredits() {
        // The list is created here and stored in the field, so entries the store appends to the
        // returned list stay in this object. Without this, an account whose JSON had no credits
        // would return null.
        if (credits == null) {
            credits = new ArrayList<>();
        }
        return credits;
    }

    public BookingLocation getHomeAddressModel() {
        return homeAddress;
    }

    public BookingLocation getFrequentAddress() {
        return frequentAddress;
    }

    public FleetInfo getFleetInfo() {
        return fleetInfo;
    }
}
