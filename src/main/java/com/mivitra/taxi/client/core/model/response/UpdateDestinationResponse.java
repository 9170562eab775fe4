/*
 * Wraps one string code, fixed at construction, for a destination update reply.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class UpdateDestinationResponse implements Serializable {

    public final String code;

    public UpdateDestinationResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
