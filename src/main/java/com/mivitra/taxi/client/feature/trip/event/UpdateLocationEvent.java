/*
 * Holds a user id, a position and a flag for focusing on direction; the position lives in one
 * two-slot array that the latitude and longitude accessors read and write.
 */
package com.mivitra.taxi.client.feature.trip.event;

import java.io.Serializable;

public class UpdateLocationEvent implements Serializable {

    /**
     * Longitude is in slot 0 and latitude in slot 1; the array is null until a setter runs, and
     * the getters return 0 while it is null.
     */
    public double[] geo;

    public String userId;

    public boolean focusDirection;

    public double getLat() {
        return geo != null ? geo[1] : 0;
    }

    public double getLon() {
        return geo != null ? geo[0] : 0;
    }
    
    public String getUserId() {
        return userId;
    }

    public boolean isFocusDirection() {
        return focusDirection;
    }

    public void setFocusDirection(boolean focusDirection) {
        this.focusDirection = focusDirection;
    }

    public void setLat(double lat) {
        // Creates the array on first use, so setLat(10) on a new event gives geo {0, 10} and
        // getLon then returns 0.
        if (geo == null) {
            geo = new double[2];
        }
        geo[1] = lat;
    }

    public void setLon(double lon) {
        if (geo == null) {
            geo = new double[2];
        }
        geo[0] = lon;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
