/*
 * Holds a cancellation amount as text, with its currency code and a charge flag.
 */
package com.mivitra.taxi.client.core.model.response;

import android.text.TextUtils;

import java.io.Serializable;

public class CancelAmountResponse implements Serializable {

    public String currencyISO;
    public String value;
    public boolean charge;

    public String getCurrencyISO() {
        return currencyISO;
    }

    /**
     * Null or empty text gives 0 and "12.50" gives 12.5; any other non-numeric text throws
     * NumberFormatException.
     */
    public double getValue() {
        return !TextUtils.isEmpty(value) ? Double.parseDouble(value) : 0;
    }

    public boolean isCharge() {
        return charge;
    }

}
