/*
 * Pairs a search string with the BookingLocation it resolved to. It can be serialized because
 * BookingLocation is Serializable too.
 */
package com.mivitra.mapprovider.model;

import java.io.Serializable;

public class Place3rdLocation implements Serializable{

    public String addressSearch;

    public BookingLocation location;

    public String getAddressSearch() {
        return addressSearch;
    }

    public BookingLocation getLocation() {
        return location;
    }

}
