package com.mivitra.taxi.client.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The scheduled flights found for an airline and flight number.
 */
public class AirportInfo implements Serializable {

    public List<InfoAir> flights;

    public List<InfoAir> getInfoAirs() {
        return flights;
    }

    /**
     * One scheduled flight. Its fields are sent as they are in a booking's flight info.
     */
    public static class InfoAir implements Serializable {
        public String ident;
        public String origin;
        public String destination;
        public String departureTime;

        public String getIdent() {
            return ident;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDestination() {
            return destination;
        }

        public String getDepartureTime() {
            return departureTime;
        }
    }
}
