/*
 * Describes one payment method as a type and gateway with an active flag, a balance, a corporate
 * name and two app settings, all of them freely settable; a set of string constants gives the
 * names used for methods.
 */
package com.mivitra.taxi.client.core.model.fleet;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    /**
     * Spelling and casing differ between values, such as "cash", "Braintree" and "directBilling",
     * so an exact comparison must use each constant as written rather than a retyped string.
     */
    public static final String CASH = "cash";
    public static final String CARD = "credit";
    public static final String MERCURY = "mercury";
    public static final String EXPRESSPAY = "Expresspay";
    public static final String BRAIN_TREE = "Braintree";
    public static final String PRE_PAID = "prepaid";
    public static final String STRIPE = "Stripe";
    public static final String DIRECT_BILLING = "directBilling";
    public static final String B2B_TERMINAL = "B2BTerminal";
    public static final String FLEET_CARD = "fleetCard";
    public static final String PAY_FORT = "Payfort";
    public static final String AIR_PAY = "renreren";

    public String type;
    public String gateway;
    public String corporateName;
    /**
     * The field and its accessors share the name isActive; setActive writes this field directly.
     */
    public boolean isActive;
    public String renrerenAppId;
    public String renrerenAppKey;
    /**
     * Stored as a double with no currency attached here, and setBalance overwrites it without
     * checks.
     */
    public double balance;

    public String getRenrerenAppId() {
        return renrerenAppId;
    }

    public String getRenrerenAppKey() {
        return renrerenAppKey;
    }

    public double getBalance() {
        return balance;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public String getGateway() {
        return gateway;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setRenrerenAppId(String renrerenAppId) {
        this.renrerenAppId = renrerenAppId;
    }

    public void setRenrerenAppKey(String renrerenAppKey) {
        this.renrerenAppKey = renrerenAppKey;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setType(String type) {
        this.type = type;
    }
}
