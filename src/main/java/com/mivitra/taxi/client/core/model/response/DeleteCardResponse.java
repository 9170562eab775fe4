/*
 * Holds only the integer return code from a card deletion.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class DeleteCardResponse implements Serializable {

    public int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

}
