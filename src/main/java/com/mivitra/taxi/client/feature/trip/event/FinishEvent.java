package com.mivitra.taxi.client.feature.trip.event;

/**
 * Asks the screen showing this booking to close.
 */
public class FinishEvent {

    public String bookId;

    public FinishEvent(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
