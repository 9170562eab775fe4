/*
 * Carries the result of adding a card as an integer return code plus an untyped JSON object that
 * callers must inspect key by key.
 */
package com.mivitra.taxi.client.core.model.response;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class AddCardResponse implements Serializable {

    public JsonObject response;
    public int returnCode;

    public JsonObject getResponse() {
        return response;
    }

    public int getReturnCode() {
        return returnCode;
    }

}
