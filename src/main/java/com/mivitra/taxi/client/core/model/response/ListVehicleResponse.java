/*
 * Pairs a VehicleDriverNear result with an integer code, both public and also read through
 * getters.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;

import java.io.Serializable;

public class ListVehicleResponse implements Serializable {

    public VehicleDriverNear result;
    public int code;

    public int getCode() {
        return code;
    }

    public VehicleDriverNear getResult() {
        return result;
    }
}
