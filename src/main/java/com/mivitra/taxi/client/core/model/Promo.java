package com.mivitra.taxi.client.core.model;

import com.mivitra.taxi.client.core.util.NumberUtils;

import java.io.Serializable;

/**
 * A promotion code and its value: a percentage (type "Percent") or an amount in its currency. Two
 * promos are equal when their codes are.
 */
public class Promo implements Serializable {

    public static final String PERCENT = "Percent";

    public String promotionCode;
    public String type;
    public double value;
    public String currencyISO;
    public String notes;
    public String validFrom;
    public String validTo;

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromoCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public String getNotes() {
        return notes;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    /**
     * The value as it applies to a booking in the given currency: a percentage applies to any, an
     * amount only to its own currency (else the text is empty).
     */
    public String getValue(String currencyISO) {
        if (PERCENT.equalsIgnoreCase(type) || (this.currencyISO != null && this.currencyISO.equals(currencyISO))) {
            return getAllValue();
        }
        return "";
    }

    /**
     * The value: "10%" or the amount in its currency.
     */
    public String getAllValue() {
        if (PERCENT.equalsIgnoreCase(type)) {
            return NumberUtils.roundNumber(value, 0) + "%";
        }
        return NumberUtils.roundNumber(currencyISO, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Promo && promotionCode != null && promotionCode.equals(((Promo) o).promotionCode);
    }

    @Override
    public int hashCode() {
        return promotionCode == null ? 0 : promotionCode.hashCode();
    }
}
