package com.mivitra.mapprovider.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a maps web-service URL: HMAC-SHA1 of "path?query" with the URL-safe base64 key,
 * returned as URL-safe base64.
 */
public class UrlSigner {

    public byte[] key;

    public UrlSigner(String keyString) {
        key = Base64.decode(keyString, Base64.URL_SAFE);
    }

    public String signRequest(String path, String query) throws NoSuchAlgorithmException, InvalidKeyException {
        String resource = path + '?' + query;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] sigBytes = mac.doFinal(resource.getBytes());
        return Base64.encodeToString(sigBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
