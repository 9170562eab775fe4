/*
 * Keeps a booking's charges as plain public fields, so both Gson and the store can fill it field
 * by field. Most fields also have a getter and a setter. No method adds up or checks the amounts
 * against each other. The only logic is the int-to-boolean booking-fee setter and the joined
 * driver-and-plate text. The amounts are bare doubles, and the two ISO fields name their
 * currencies separately.
 */
package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * A booking's ticket: what was charged, how it was paid and the trip it belongs to. Filled by Gson
 * from the server's ticket and by the store from its Receipt table.
 */
public class Receipt implements Serializable {

    /**
     * Fields left out of the server's JSON keep their Java defaults: null for these texts.
     */
    public String bookId;
    public String paidBy;
    public String currencyISO;
    public String currencyISOCharged;
    public String bookFrom;
    public String pickup;
    public String destination;
    public String driverName;
    public String plateNumber;
    /**
     * completedTime and timeZoneDestination have getters but no setters, so they are filled
     * through Gson or by writing the fields directly.
     */
    public String completedTime;
    public String timeZoneDestination;

    /**
     * Amounts absent from the JSON or the row stay 0.0, so a missing fee reads as zero and never
     * as null.
     */
    public double total;
    public double subTotal;
    public double fare;
    public double tip;
    public double promoAmount;
    public double totalCharged;
    public double techFee;
    public double tax;
    public double partnerCommission;
    /**
     * The fees from airportSurcharge to tollFee have getters only, like their Active flags further
     * down; any code that sets them writes the public fields.
     */
    public double airportSurcharge;
    public double heavyTraffic;
    public double otherFees;
    public double rushHour;
    public double meetDriverFee;
    public double tollFee;

    /**
     * Each Active flag defaults to false. Nothing here ties a flag to its amount, so a nonzero fee
     * can sit beside a false flag unchanged.
     */
    public boolean taxActive;
    public boolean tipActive;
    public boolean techFeeActive;
    /**
     * A boolean, not a score.
     */
    public boolean rating;
    public boolean airportActive;
    public boolean heavyTrafficActive;
    public boolean otherFeeActive;
    public boolean rushHourActive;
    public boolean meetDriverActive;
    public boolean tollFeeActive;
    /**
     * Set through the int setter below rather than a boolean one.
     */
    public boolean bookingFeeActive;
    /**
     * 1 when the minimum fare was charged.
     */
    public int isMinimum;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getCurrencyISOCharged() {
        return currencyISOCharged;
    }

    /**
     * No conversion happens between currencyISO and currencyISOCharged; each is only stored and
     * returned.
     */
    public void setCurrencyISOCharged(String currencyISOCharged) {
        this.currencyISOCharged = currencyISOCharged;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * driverName and plateNumber have no getters; they are read only through
     * getNameAndPlateNumber.
     */
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getTimeZoneDestination() {
        return timeZoneDestination;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public double getTotalCharged() {
        return totalCharged;
    }

    public void setTotalCharged(double totalCharged) {
        this.totalCharged = totalCharged;
    }

    public double getTechFee() {
        return techFee;
    }

    public void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public void setPartnerCommission(double partnerCommission) {
        this.partnerCommission = partnerCommission;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public double getTollFee() {
        return tollFee;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public boolean isBookingFeeActive() {
        return bookingFeeActive;
    }

    /**
     * Takes the stored flag as an int: any value but 0 means active.
     */
    public void setBookingFeeActive(int bookingFeeActive) {
        // 0 gives false; 1, -1 or any other value gives true.
        this.bookingFeeActive = bookingFeeActive != 0;
    }

    /**
     * Returns the raw int, so callers test it against 1 themselves.
     */
    public int getIsMinimum() {
        return isMinimum;
    }

    /**
     * The text shown as the receipt's status: how it was paid, or why it was cancelled.
     */
    public String getPaidByString() {
        // Returns paidBy exactly as the server or the store set it, with no mapping, and null when
        // it was never set.
        return paidBy;
    }

    /**
     * The driver's name and the plate number, each only when known.
     */
    public String getNameAndPlateNumber() {
        // A null or empty driver name yields the plate number as it is, which may itself be null
        // or empty.
        if (driverName == null || driverName.isEmpty()) {
            return plateNumber;
        }
        // Reached only with a driver name, so from here on the result is never null.
        if (plateNumber == null || plateNumber.isEmpty()) {
            return driverName;
        }
        // With both known, "Driver" and "51A-123" give "Driver - 51A-123".
        return driverName + " - " + plateNumber;
    }
}
