/*
 * Wraps a list of bookings in a final field set once by the constructor; the list is stored as
 * passed, not copied.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.book.Book;

import java.io.Serializable;
import java.util.List;

public class ListBookResponse implements Serializable {

    public final List<Book> books;

    public ListBookResponse(List<Book> books) {
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }
}
