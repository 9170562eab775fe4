/*
 * Strips every non-digit from the field and picks the brand from what is left. It passes the brand
 * to the type listener only when it differs from the one remembered in cardType. After each edit,
 * if the digits reach the brand's length and pass the Luhn test, it reports index 0 to the card
 * listener.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * The card number field: finds the brand from the digits typed, tells when it changes and when
 * the number is complete.
 */
public class CardEditText extends AppCompatEditText {

    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardType cardType = CardType.UNKNOWN;

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullTextListener(final CardListener listener, final OnCardTypeChangedListener typeListener, String gateway) {
        addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String number = getCardNumber();
                CardType type = CardType.forNumber(number);
                if (type != cardType) {
                    cardType = type;
                    typeListener.onCardTypeChanged(type);
                }
                // Checked after every edit, so it can fire again for a later edit that leaves a
                // complete, valid number.
                if (number.length() == type.length && isValid()) {
                    listener.onFullTextChange(0);
                }
            }
        });
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getCardNumber() {
        // Separators are dropped, so "4111 1111" reads as "41111111".
        return getText().toString().replaceAll("\\D", "");
    }

    /**
     * The length of the brand and the Luhn check digit.
     */
    public boolean isValid() {
        String number = getCardNumber();
        // Length comes first, so an UNKNOWN number must still have 16 digits.
        if (number.length() != CardType.forNumber(number).length) {
            return false;
        }
        int sum = 0;
        // Walks from the last digit. Every second digit from the right is doubled, then reduced by
        // 9 when above 9: 7 becomes 14 and counts as 5.
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        // 4111111111111111 sums to 30: seven doubled ones (14), the doubled leading 4 (8) and
        // eight ones (8). It passes.
        return sum % 10 == 0;
    }
}
