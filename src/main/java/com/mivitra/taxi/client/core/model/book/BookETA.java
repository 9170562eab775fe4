/*
 * Carries a fare estimate as a flat set of public amounts, flags, a currency code and a route;
 * most values are read straight from the fields, and only the currency and the estimated fare have
 * getters.
 */
package com.mivitra.taxi.client.core.model.book;

import java.io.Serializable;

public class BookETA implements Serializable {

    public double basicFare;
    public double meetDriverFee;
    public double tollFee;
    public double etaFare;
    public double minFare;
    public double airportFee;
    public double bookingFee;
    public double rushHourFee;
    public double tax;
    public double tip;
    public double promoAmount;
    public double techFee;
    public double otherFees;
    public boolean min;
    public boolean normalFare;
    public String currencyISO;
    public String route;

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getEtaFare() {
        return etaFare;
    }

}
