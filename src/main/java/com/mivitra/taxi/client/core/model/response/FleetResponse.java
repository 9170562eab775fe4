/*
 * Holds only a string return code; toString appends ";", so a null code prints "null;".
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class FleetResponse implements Serializable {

    public String returnCode;

    public String getReturnCode() {
        return returnCode;
    }

    @Override
    public String toString() {
        return returnCode + ";";
    }
}
