/*
 * Pairs a list of receipts with a String return code, read through getResponse and getReturnCode.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.Receipt;

import java.io.Serializable;
import java.util.List;

public class ListReceiptResponse implements Serializable {

    public List<Receipt> response;
    public String returnCode;

    public List<Receipt> getResponse() {
        return response;
    }

    public String getReturnCode() {
        return returnCode;
    }
}
