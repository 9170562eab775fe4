/*
 * Holds the integer return code of an email-sending reply, exposed read-only.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class SendEmailResponse implements Serializable {
    public int returnCode;
    public int getReturnCode() {
        return returnCode;
    }
}
