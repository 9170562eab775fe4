/*
 * Wraps a flat-rate lookup as a return code plus a Response. The Response holds the flat-rate
 * flag, airport data, package rates, currency, flight direction flags and the fleet's
 * additional-service settings. Both nested classes are non-static inner classes, so each instance
 * is tied to an enclosing FlatRateResponse.
 */
package com.mivitra.taxi.client.core.model.book;

import com.mivitra.taxi.client.core.model.AirportInfo;
import com.mivitra.taxi.client.core.model.fleet.Currency;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class FlatRateResponse implements Serializable {

    public Response response;
    /**
     * Integer status for the call; nothing here gives meaning to particular values.
     */
    public int returnCode;

    public Response getResponse() {
        return response;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public class Response implements Serializable {
        public boolean flatRate;
        public AirportInfo airportInfo;
        public boolean[] airport;
        public ArrayList<PackageRate> packageRates;
        public Currency currency;
        public FlightInfo flightInfo;
        public FleetInfo.AdditionalService additionalService;


        public FleetInfo.AdditionalService getAdditionalService() {
            return additionalService;
        }

        /**
         * Returns the array itself rather than a copy, so writes by a caller change this response.
         */
        public boolean[] getAirport() {
            return airport;
        }

        public AirportInfo getAirportInfo() {
            return airportInfo;
        }

        public Currency getCurrency() {
            return currency;
        }

        public FlightInfo getFlightInfo() {
            return flightInfo;
        }

        public ArrayList<PackageRate> getPackageRates() {
            return packageRates;
        }

        public boolean isFlatRate() {
            return flatRate;
        }
    }

    /**
     * Two independent flags: both may be true or both false, and nothing here keeps them
     * exclusive.
     */
    public class FlightInfo implements Serializable {

        public boolean fromAirport;
        public boolean toAirport;

        public boolean isFromAirport() {
            return fromAirport;
        }

        public boolean isToAirport() {
            return toAirport;
        }
    }
}
