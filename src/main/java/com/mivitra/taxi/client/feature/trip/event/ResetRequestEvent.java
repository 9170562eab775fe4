package com.mivitra.taxi.client.feature.trip.event;

/**
 * Asks the booking screen to clear its request once this booking is over.
 */
public class ResetRequestEvent {

    public String bookId;

    public ResetRequestEvent(String bookId) {
        this.bookId = bookId;
    }
}
