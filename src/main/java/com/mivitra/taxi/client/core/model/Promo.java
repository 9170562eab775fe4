package com.mivitra.taxi.client.core.model;

import com.mivitra.taxi.client.core.util.NumberUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion code with its value in each currency: a percentage (type "Percent") or an amount.
 * Two promos are equal when their codes are.
 */
public class Promo implements Serializable {

    public static final String PERCENT = "Percent";

    public String promotionCode;
    public String type;
    public List<ValueByCurrency> valueByCurrencies;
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
     * The value in the given currency, or an empty text when the promo has none for it.
     */
    public String getValue(String currencyISO) {
        if (valueByCurrencies != null) {
            for (ValueByCurrency value : valueByCurrencies) {
                if (value.currencyISO != null && value.currencyISO.equals(currencyISO)) {
                    return format(value);
                }
            }
        }
        return "";
    }

    /**
     * The values in every currency, separated by " / ".
     */
    public String getAllValue() {
        StringBuilder builder = new StringBuilder();
        if (valueByCurrencies != null) {
            for (ValueByCurrency value : valueByCurrencies) {
                if (builder.length() > 0) {
                    builder.append(" / ");
                }
                builder.append(format(value));
            }
        }
        return builder.toString();
    }

    private String format(ValueByCurrency value) {
        if (PERCENT.equals(type)) {
            return NumberUtils.roundNumber(value.value, 2) + "%";
        }
        return NumberUtils.roundNumber(value.currencyISO, value.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Promo && promotionCode != null && promotionCode.equals(((Promo) o).promotionCode);
    }

    @Override
    public int hashCode() {
        return promotionCode == null ? 0 : promotionCode.hashCode();
    }

    public static class ValueByCurrency implements Serializable {
        public String currencyISO;
        public double value;
    }
}
