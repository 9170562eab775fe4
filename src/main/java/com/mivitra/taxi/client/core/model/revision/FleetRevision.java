/*
 * Describes one fleet's set of integer values keyed by fleetId. RVSSetting.isFleetInfoChanged
 * pairs entries from two lists by fleetId and reports a change when any of the six integers
 * differ, so this class is plain mutable data with getters and setters.
 */
package com.mivitra.taxi.client.core.model.revision;

import java.io.Serializable;

public class FleetRevision implements Serializable {
    /**
     * Key used to pair entries across two lists by String equality; the fare fields, fleetInfo and
     * vehicleType are compared only between entries whose keys match.
     */
    public String fleetId;
    public int fleetInfo;
    public int fareFlat;
    public int fareLocation;
    public int fareNormal;
    public int fleetFare;
    public int vehicleType;

    public int getFareFlat() {
        return fareFlat;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public String getFleetId() {
        return fleetId;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }
}
