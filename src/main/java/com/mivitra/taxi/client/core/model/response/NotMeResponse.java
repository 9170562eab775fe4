/*
 * Immutable holder for a booking id set once in the constructor.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class NotMeResponse implements Serializable {

    public final String bookId;

    public NotMeResponse(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
