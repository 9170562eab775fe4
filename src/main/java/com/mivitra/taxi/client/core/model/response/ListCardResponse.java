/*
 * Holds a card listing: the cards in data (read by getCards), a cross-zone flag, a string code,
 * payment clearance houses and raw Stripe settings as JSON.
 */
package com.mivitra.taxi.client.core.model.response;

import com.google.gson.JsonObject;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import java.io.Serializable;
import java.util.List;

public class ListCardResponse implements Serializable {

    public List<CreditCard> data;
    /**
     * The field and its getter share the name isCrossZone, which Java allows.
     */
    public boolean isCrossZone;
    public String code;
    public List<PaymentMethod> paymentClearanceHouses;
    public JsonObject stripe;

    public List<CreditCard> getCards() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public JsonObject getStripe() {
        return stripe;
    }

    public boolean isCrossZone() {
        return isCrossZone;
    }

}
