package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.Receipt;

/**
 * Event carrying the receipt of a completed booking and the message to show with it.
 */
public class UpdateReceiptEvent {

    public Receipt receipt;
    public String message;

    public UpdateReceiptEvent(Receipt receipt, String message) {
        this.receipt = receipt;
        this.message = message;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getMessage() {
        return message;
    }
}
