package com.mivitra.taxi.client.core.payment;

/**
 * Told when a card field is complete: 0 the number, 1 the expiry, 2 the CVV.
 */
public interface CardListener {
    void onFullTextChange(int index);
}
