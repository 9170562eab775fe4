/*
 * Holds a float ft, a map icon string, a destination-edit flag and a masked phone setting.
 */
package com.mivitra.taxi.client.core.model.response;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class FleetInfoResponse implements Serializable {

    public float ft;
    public String iconOnMap;
    public boolean editDestination;
    /**
     * Raw JSON of any shape, so callers must check whether it is an object, an array, a primitive
     * or null before reading it.
     */
    public JsonElement maskedPhoneNumber;

    public float getFt() {
        return ft;
    }

    public String getIconOnMap() {
        return iconOnMap;
    }

    public JsonElement getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public boolean isEditDestination() {
        return editDestination;
    }
}
