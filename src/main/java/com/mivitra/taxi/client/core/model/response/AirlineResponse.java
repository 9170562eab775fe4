/*
 * Wraps a list of airlines in a final field set once in the constructor; the list is kept as
 * passed, so later changes to it show here.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.Airline;

import java.io.Serializable;
import java.util.ArrayList;

public class AirlineResponse implements Serializable {

    public final ArrayList<Airline> items;

    public AirlineResponse(ArrayList<Airline> items) {
        this.items = items;
    }

    public ArrayList<Airline> getItems() {
        return items;
    }
}
