package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * An airline found by name; toString gives the text the airline field suggests.
 */
public class Airline implements Serializable {

    public String name;
    public String icao;

    @Override
    public String toString() {
        return name;
    }
}
