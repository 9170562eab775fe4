/*
 * Wraps a BookETA fare estimate; returnCode is a String here rather than an int, so it must be
 * compared as text.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.book.BookETA;

import java.io.Serializable;

public class BookETAResponse implements Serializable {

    public BookETA response;
    public String returnCode;

    public BookETA getETA() {
        return response;
    }

    public String getReturnCode() {
        return returnCode;
    }
}
