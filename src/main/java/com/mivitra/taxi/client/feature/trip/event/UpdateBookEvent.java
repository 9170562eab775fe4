/*
 * Wraps one Book so it can be passed along as an update message and read back through getBook.
 */
package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.book.Book;

public class UpdateBookEvent {
    
    public Book book;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
