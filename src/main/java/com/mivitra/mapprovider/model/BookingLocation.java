/*
 * Holds one location used in bookings: a coordinate pair, address parts, a source tag, a timezone
 * and a tour distance. Gson can read it, taking the coordinate array from either the "geo" or the
 * "coordinates" key. The array is stored longitude first, and the LatLng and string helpers put
 * the two values in whichever order each format needs.
 */
package com.mivitra.mapprovider.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingLocation implements Serializable {
    public static final int TYPE_FROM = 1;
    public static final int TYPE_TO = 2;
    public static final int TYPE_HOME = 3;
    public static final int TYPE_FREQUENT = 4;

    /**
     * Index 0 is longitude and index 1 is latitude, the order PlaceDetailResponse uses when it
     * fills the array. The helpers below read it this way and throw if it is null or has fewer
     * than two values.
     */
    @SerializedName(value = "geo", alternate = {"coordinates"})
    public double[] geo;
    public String zipCode;
    public String address;
    public String city;
    public String vicinity;
    public String from;
    public String timezone;
    public double distanceTour;

    public BookingLocation(){

    }

    public BookingLocation(String address){
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * A from value of "3rd" is left unchanged. Any other value, null included, becomes "tencent"
     * when is3rd is true and "gg" when it is false.
     */
    public void setFrom(boolean is3rd) {
        if (!"3rd".equals(this.from)) {
            this.from = is3rd ? "tencent" : "gg";
        }
    }

    /**
     * Swaps to latitude-first order, so geo {lng, lat} becomes LatLng(lat, lng).
     */
    public LatLng getLatLng(){
        return new LatLng(geo[1], geo[0]);
    }

    /**
     * Example: geo {106.7, 10.8} gives "10.8,106.7" here, and getLngLatString below gives
     * "106.7,10.8".
     */
    public String getLatLngString(){
        return geo[1] + "," + geo[0];
    }
    public String getLngLatString(){
        return geo[0] + "," + geo[1];
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }
}
