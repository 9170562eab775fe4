/*
 * Describes one rental package with its duration, covered distance, type and fees per currency;
 * feeByCurrencies picks the fee entry for a currency and isDaily tests the type.
 */
package com.mivitra.taxi.client.core.model.book;

import java.io.Serializable;
import java.util.List;

public class PackageRate implements Serializable {

    public double duration;
    public double coveredDistance;
    public String _id;
    public String name;
    public String type;
    public List<FeeByCurrency> feesByCurrencies;

    /**
     * Linear search where the first match wins and matching is case-sensitive. With entries for
     * "USD" and "EUR", asking for "EUR" returns the second, while "GBP" gets a new FeeByCurrency
     * whose fees are all 0 and whose code is null. feesByCurrencies must not be null, or the loop
     * throws.
     */
    public FeeByCurrency feeByCurrencies(String currencyISO) {
        for (FeeByCurrency feeByCurrency : feesByCurrencies) {
            if (currencyISO.equals(feeByCurrency.currencyISO)) {
                return feeByCurrency;
            }
        }

        return new FeeByCurrency();
    }

    public double getCoveredDistance() {
        return coveredDistance;
    }

    public double getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String get_id() {
        return _id;
    }

    /**
     * Case-insensitive, so "Day" counts; a null type gives false.
     */
    public boolean isDaily() {
        return "day".equalsIgnoreCase(type);
    }

    public class FeeByCurrency implements Serializable {
        public String currencyISO;
        public double basedFee;
        public double extraDistance;
        public double extraDuration;

        public double getBasedFee() {
            return basedFee;
        }

        public double getExtraDistance() {
            return extraDistance;
        }

        public double getExtraDuration() {
            return extraDuration;
        }
    }
}
