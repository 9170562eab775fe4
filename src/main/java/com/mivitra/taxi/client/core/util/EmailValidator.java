/*
 * Matches the whole address against one pattern; null is rejected before any matching.
 */
package com.mivitra.taxi.client.core.util;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address.
 */
public class EmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

    public static boolean validate(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}
