/*
 * Carries a booking reply made of the returned Book and a boolean code, exposed through plain
 * getters and setters and marked Serializable.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.book.Book;

import java.io.Serializable;

public class RequestBookResponse implements Serializable {
    public Book book;
    public boolean code;

    public Book getBook() {
        return book;
    }
    public boolean isCode() {
        return code;
    }
    public void setBook(Book book) {
        this.book = book;
    }

    public void setCode(boolean code) {
        this.code = code;
    }
}
