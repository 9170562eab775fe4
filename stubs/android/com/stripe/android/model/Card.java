// Stand-in for the Stripe SDK's Card: the card details a token is asked for.
package com.stripe.android.model;

/**
 * Unlike the Stripe SDK's Card, this stub has no getters, brand lookup or validation methods, so
 * the details it stores cannot be read back or checked through it.
 */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;
    private final String addressZip;
    private final String addressLine1;
    private final String addressCity;
    private final String addressState;
    private final String addressCountry;

    private Card(Builder builder) {
        number = builder.number;
        expMonth = builder.expMonth;
        expYear = builder.expYear;
        cvc = builder.cvc;
        name = builder.name;
        addressZip = builder.addressZip;
        addressLine1 = builder.addressLine1;
        addressCity = builder.addressCity;
        addressState = builder.addressState;
        addressCountry = builder.addressCountry;
    }

    public static class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String name;
        private String addressZip;
        private String addressLine1;
        private String addressCity;
        private String addressState;
        private String addressCountry;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        public Builder addressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
            return this;
        }

        public Builder addressCity(String addressCity) {
            this.addressCity = addressCity;
            return this;
        }

        public Builder addressState(String addressState) {
            this.addressState = addressState;
            return this;
        }

        public Builder addressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
