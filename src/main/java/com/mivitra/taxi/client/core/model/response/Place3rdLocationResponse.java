/*
 * Holds a list of Place3rdLocation entries read by getRdLocations; the field is public and
 * non-final, and the class is not Serializable.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.mapprovider.model.Place3rdLocation;

import java.util.List;

public class Place3rdLocationResponse {

    public List<Place3rdLocation> locations;

    public Place3rdLocationResponse(List<Place3rdLocation> locations) {
        this.locations = locations;
    }

    public List<Place3rdLocation> getRdLocations() {
        return locations;
    }
}
