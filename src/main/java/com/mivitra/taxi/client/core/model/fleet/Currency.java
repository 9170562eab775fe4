package com.mivitra.taxi.client.core.model.fleet;

import java.io.Serializable;

/**
 * A fleet's currency: its symbol and ISO code.
 */
public class Currency implements Serializable {

    public String symbol;
    public String iso;

    public String getSymbol() {
        return symbol;
    }

    public String getIso() {
        return iso;
    }
}
