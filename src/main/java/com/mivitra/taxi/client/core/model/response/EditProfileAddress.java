/*
 * Immutable holder for the string code given at construction, read through getCode.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class EditProfileAddress implements Serializable {

    public final String code;

    public EditProfileAddress(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
