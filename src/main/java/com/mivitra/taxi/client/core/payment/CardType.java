package com.mivitra.taxi.client.core.payment;

import java.util.regex.Pattern;

/**
 * Card brands told apart by the number's prefix, with the number and CVV lengths each takes.
 */
public enum CardType {
    VISA("^4", 16, 3),
    MASTERCARD("^(5[1-5]|2[2-7])", 16, 3),
    AMEX("^3[47]", 15, 4),
    UNION_PAY("^62", 16, 3),
    UNKNOWN("^$", 16, 3);

    private final Pattern prefix;
    public final int length;
    public final int cvvLength;

    CardType(String prefix, int length, int cvvLength) {
        this.prefix = Pattern.compile(prefix);
        this.length = length;
        this.cvvLength = cvvLength;
    }

    public static CardType forNumber(String number) {
        for (CardType type : values()) {
            if (type.prefix.matcher(number).find()) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
