/*
 * Immutable holder naming the action that met a network error; unlike most responses here, it is
 * not Serializable.
 */
package com.mivitra.taxi.client.core.model.response;

public class ErrorNetwork {

    public final String action;

    public ErrorNetwork(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
