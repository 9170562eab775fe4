/*
 * Immutable holder for a result code string passed to the constructor.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class EditNoteResponse implements Serializable {

    public final String code;

    public EditNoteResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
