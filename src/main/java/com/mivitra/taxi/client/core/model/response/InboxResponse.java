/*
 * Pairs a list of inbox messages with a return code, which here is a String.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.taxi.client.core.model.Inbox;

import java.io.Serializable;
import java.util.List;

public class InboxResponse implements Serializable {

    public List<Inbox> response;
    public String returnCode;

    public List<Inbox> getResponse() {
        return response;
    }

    public String getReturnCode() {
        return returnCode;
    }
}
