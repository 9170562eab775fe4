package com.mivitra.taxi.client.core.util;

/**
 * Base64 text of binary data, as sent in JSON requests.
 */
public class Base64 {

    /**
     * The Base64 text of the bytes, on one line.
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
