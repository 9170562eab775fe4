/*
 * Models a fleet's settings: name and phone, currency, booking labels and limits, feature flags,
 * payment clearance houses, and nested groups for general settings and additional services.
 * AdditionalService links the airport and hourly options, and FromAirport carries MeetDriver,
 * whose fees come either as single values or as per-currency JSON arrays searched by code. All
 * nested classes are non-static inner classes, so each instance needs an enclosing FleetInfo. At
 * the top level only waitingForProcessLabel has a setter; everything else is read through getters
 * or the public fields.
 */
package com.mivitra.taxi.client.core.model.fleet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class FleetInfo implements Serializable {

    public String name; // Fleet name
    public String phone; // Fleet phone number
    public Currency currency;
    public boolean partyLoc;  // Send party location
    public boolean showTrackLink;
    public String homeHeading;
    public String bookNowLabel;
    public String bookLaterLabel;
    public int maximumBookAhead;
    public GeneralSetting generalSetting;
    public AdditionalService additionalService;
    /**
     * Kept as an int, not a boolean, so it can hold more than two values.
     */
    public int googleAddress;
    public List<PaymentMethod> paymentClearanceHouses;
    public String waitingForProcessLabel;
    public boolean format24Hour;
    public boolean tipActive;
    public boolean dispatch3rd;
    public boolean wrongPax;

    public AdditionalService getAdditionalService() {
        return additionalService;
    }

    public String getBookLaterLabel() {
        return bookLaterLabel;
    }

    public String getBookNowLabel() {
        return bookNowLabel;
    }

    public Currency getCurrency() {
        return currency;
    }

    public GeneralSetting getGeneralSetting() {
        return generalSetting;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public String getHomeHeading() {
        return homeHeading;
    }

    public int getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list itself, not a copy, and it is null until set.
     */
    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public String getPhone() {
        return phone;
    }

    public String getWaitingForProcessLabel() {
        return waitingForProcessLabel;
    }

    public boolean isDispatch3rd() {
        return dispatch3rd;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public boolean isPartyLoc() {
        return partyLoc;
    }

    public boolean isShowTrackLink() {
        return showTrackLink;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isWrongPax() {
        return wrongPax;
    }

    public void setWaitingForProcessLabel(String waitingForProcessLabel) {
        this.waitingForProcessLabel = waitingForProcessLabel;
    }

    public class GeneralSetting implements Serializable {
        public boolean switchMapProvider;
        public boolean showPromo;

        public boolean isShowPromo() {
            return showPromo;
        }

        public boolean isSwitchMapProvider() {
            return switchMapProvider;
        }

        public void setShowPromo(boolean showPromo) {
            this.showPromo = showPromo;
        }

        public void setSwitchMapProvider(boolean switchMapProvider) {
            this.switchMapProvider = switchMapProvider;
        }
    }

    public class AdditionalService implements Serializable {
        /**
         * The field and its accessor share the name isActive, which Java allows because fields and
         * methods have separate namespaces.
         */
        public boolean isActive;
        public FromAirport fromAirport;
        /**
         * getToAirport reads this field and no toAirport field exists, so keep the getter in step
         * if this field is renamed.
         */
        public ToAirport toAirportNew;
        public Hourly hourly;

        public FromAirport getFromAirport() {
            return fromAirport;
        }

        public Hourly getHourly() {
            return hourly;
        }

        public ToAirport getToAirport() {
            return toAirportNew;
        }

        public boolean isActive() {
            return isActive;
        }
    }

    public class ToAirport implements Serializable {
        public boolean isActive;
        public boolean flightInfo;

        public boolean isActive() {
            return isActive;
        }

        public boolean isFlightInfo() {
            return flightInfo;
        }
    }

    public class FromAirport implements Serializable {
        public boolean isActive;
        public boolean flightInfo;
        public MeetDriver meetDriver;

        public MeetDriver getMeetDriver() {
            return meetDriver;
        }

        public boolean isActive() {
            return isActive;
        }

        public boolean isFlightInfo() {
            return flightInfo;
        }
    }

    public class Hourly implements Serializable {
        public boolean isActive;
        /**
         * Both limits are stored as given; nothing here checks that minimumHours is at most
         * maximumHours.
         */
        public int minimumHours;
        public int maximumHours;

        public int getMaximumHours() {
            return maximumHours;
        }

        public int getMinimumHours() {
            return minimumHours;
        }

        public boolean isActive() {
            return isActive;
        }
    }

    public class MeetDriver implements Serializable {
        public boolean isActive;
        /**
         * Flat fee values returned by the no-argument getters; the per-currency getters never fall
         * back to them.
         */
        public double meetDrv;
        public double onCurb;
        /**
         * Kept as raw JSON. getMeetDrv(String) expects an array of objects, each with
         * "currencyISO" and "value" keys.
         */
        public JsonElement meetDrvByCurrencies;
        public JsonElement onCurbByCurrencies;

        public double getMeetDrv() {
            return meetDrv;
        }

        public double getOnCurb() {
            return onCurb;
        }

        public boolean isActive() {
            return isActive;
        }

        /**
         * Walks the array and returns the "value" of the first object whose "currencyISO" equals
         * the given code exactly. For [{"currencyISO":"USD","value":5}], "USD" gives 5.0 and "EUR"
         * gives 0. Because any exception is swallowed, every failure also yields 0: a null or
         * JSON-null field, a non-array, a non-object element, a missing or non-numeric value, or a
         * null code. So a returned 0 cannot be told apart from a real zero fee.
         */
        public double getMeetDrv(String currencyISO) {
            try {
                if (meetDrvByCurrencies != null && !meetDrvByCurrencies.isJsonNull()) {
                    JsonArray meetDrvByCurrencies = this.meetDrvByCurrencies.getAsJsonArray();
                    for(JsonElement currencyElement : meetDrvByCurrencies)
                    {
                        JsonObject currencyInfo = currencyElement.getAsJsonObject();
                        if(currencyInfo.has("currencyISO") && currencyISO.equals(currencyInfo.get("currencyISO").getAsString()))
                        {
                            return currencyInfo.get("value").getAsDouble();
                        }
                    }
                }
            } catch (Exception ignored) {

            }

            return 0;
        }

        /**
         * Same lookup as getMeetDrv(String) but over onCurbByCurrencies, with the same rule that
         * any miss or error gives 0.
         */
        public double getOnCurb(String currencyISO) {
            try {
                if (onCurbByCurrencies != null && !onCurbByCurrencies.isJsonNull()) {
                    JsonArray onCurbByCurrencies = this.onCurbByCurrencies.getAsJsonArray();
                    for(JsonElement currencyElement : onCurbByCurrencies)
                    {
                        JsonObject currencyInfo = currencyElement.getAsJsonObject();
                        if(currencyInfo.has("currencyISO") && currencyISO.equals(currencyInfo.get("currencyISO").getAsString()))
                        {
                            return currencyInfo.get("value").getAsDouble();
                        }
                    }
                }
            } catch (Exception ignored) {

            }

            return 0;
        }
    }
}
