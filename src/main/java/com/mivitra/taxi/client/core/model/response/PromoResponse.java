/*
 * Holds a promo-code reply (an action string, an integer result code and a Gson JSON payload) and
 * turns the result code into an Android string resource id for display. The instance
 * getMessageCode passes its own code to the static mapping.
 */
package com.mivitra.taxi.client.core.model.response;

import com.google.gson.JsonObject;
import com.mivitra.taxi.R;

import java.io.Serializable;

public class PromoResponse implements Serializable {
    public String action;
    public int code;
    public JsonObject data;

    public String getAction() {
        return action;
    }

    public int getMessageCode() {
        return getMessageCode(code);
    }

    public JsonObject getResponse() {
        return data;
    }

    public int getReturnCode() {
        return code;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Codes 3 to 9 each map to their own message, -1 and 0 map to the connection error, and 1, 2
     * or any unlisted value fall to promo_invalid. For example, 8 gives promo_used and 10 gives
     * promo_invalid.
     */
    public static int getMessageCode(int code) {
        int result;
        switch (code) {
            case 9:
                result = R.string.promo_added;
                break;
            case 8:
                result = R.string.promo_used;
                break;
            case 7:
                result = R.string.promo_limit_budget;
                break;
            case 6:
                result = R.string.promo_limit_use;
                break;
            case 5:
                result = R.string.promo_limit_quantity;
                break;
            case 4:
                result = R.string.promo_private;
                break;
            case 3:
                result = R.string.promo_expired;
                break;
            case -1:
            case 0:
                result = R.string.error_connection;
                break;
            case 2:
            case 1:
            default:
                result = R.string.promo_invalid;
                break;
        }
        return result;
    }
}
