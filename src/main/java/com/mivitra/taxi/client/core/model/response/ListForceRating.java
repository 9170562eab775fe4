/*
 * Holds an integer code, a list of receipts and a raw JSON settings object, all public and also
 * read through getters.
 */
package com.mivitra.taxi.client.core.model.response;

import com.google.gson.JsonObject;
import com.mivitra.taxi.client.core.model.Receipt;

import java.io.Serializable;
import java.util.List;

public class ListForceRating implements Serializable {

    public int code;
    public List<Receipt> data;
    public JsonObject setting;

    public int getCode() {
        return code;
    }

    public List<Receipt> getData() {
        return data;
    }

    public JsonObject getSetting() {
        return setting;
    }
}
