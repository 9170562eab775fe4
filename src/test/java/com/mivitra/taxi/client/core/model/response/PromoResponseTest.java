/*
 * Checks PromoResponse's mapping from reply codes to string resources. Code 3, read by Gson, goes
 * through the instance getter, and the static form handles the others. Codes 4 to 9 each get their
 * own message, -1 and 0 give a connection error, and 2 or an unlisted 42 give "invalid".
 */
package com.mivitra.taxi.client.core.model.response;

import com.google.gson.Gson;
import com.mivitra.taxi.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PromoResponseTest {

    @Test
    public void eachReplyCodeHasItsMessage() {
        assertEquals(R.string.promo_expired, new Gson().fromJson("{code:3}", PromoResponse.class).getMessageCode());
        assertEquals(R.string.promo_added, PromoResponse.getMessageCode(9));
        assertEquals(R.string.promo_used, PromoResponse.getMessageCode(8));
        assertEquals(R.string.promo_limit_budget, PromoResponse.getMessageCode(7));
        assertEquals(R.string.promo_limit_use, PromoResponse.getMessageCode(6));
        assertEquals(R.string.promo_limit_quantity, PromoResponse.getMessageCode(5));
        assertEquals(R.string.promo_private, PromoResponse.getMessageCode(4));
        assertEquals(R.string.error_connection, PromoResponse.getMessageCode(-1));
        assertEquals(R.string.error_connection, PromoResponse.getMessageCode(0));
        assertEquals(R.string.promo_invalid, PromoResponse.getMessageCode(2));
        assertEquals(R.string.promo_invalid, PromoResponse.getMessageCode(42));
    }
}
